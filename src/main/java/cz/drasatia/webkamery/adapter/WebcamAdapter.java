/*
 * Shows a grid of webcams in a RecyclerView, each card with title, category, distance and a
 * thumbnail that Glide loads from a URL sized to fit one grid cell. The constructor reads the unit
 * system from shared preferences and computes the thumbnail size from the screen width and column
 * count. setLayoutVariant picks one of two card layouts and recomputes that size, and setWebcams
 * replaces the list and redraws. A card tap sends the bound position to the OnItemClickListener
 * given to the constructor.
 */
package cz.drasatia.webkamery.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cz.drasatia.webkamery.R;
import cz.drasatia.webkamery.api.ApiHelper;
import cz.drasatia.webkamery.api.model.Webcam;
import cz.drasatia.webkamery.app.WebcamApp;
import cz.drasatia.webkamery.util.DistanceFormatter;

import java.util.ArrayList;
import java.util.List;

public class WebcamAdapter extends RecyclerView.Adapter<WebcamAdapter.WebcamViewHolder>
        implements View.OnClickListener {

    /**
     * Indexed by layoutVariant, so the variant must be 0 or 1.
     */
    public static final int[] GRID_LAYOUTS = {R.layout.grid_item, R.layout.grid_item_smaller};
    private Context context;
    private OnItemClickListener listener;
    private ArrayList<Webcam> webcams = new ArrayList<Webcam>();
    /**
     * Overwritten by loadUnitSystem in the constructor; passed to DistanceFormatter when each row
     * is bound.
     */
    private int unitSystem = -1;

    // pri natahovani je treba nastavit, jaka je maximalni sirka obrazku, ktere se budou nacitat
    private int maxImageWidth;
    private int maxImageHeight;

    private final String logTag = getClass().getSimpleName();

    /**
     * Defaults to 0, so the size computed in the constructor is for the normal layout until
     * setLayoutVariant is called.
     */
    private int layoutVariant;

    /* CONSTRUCTOR */

    public WebcamAdapter(Context context, OnItemClickListener listener) {
        super();
        this.context = context;
        this.listener = listener;
        // Dependency injection runs before the preferences and resources are read.
        WebcamApp.getAppComponent().inject(this);
        loadUnitSystem();
        computeImageSize(context);
    }

    /**
     * Linear scan that returns the first matching index, or null when no webcam has that id, so
     * callers must check before unboxing.
     */
    public Integer indexOfWebcamId(int webcamId) {
        Log.i(logTag, "searching for webcamId: " + webcamId);
        for (int i = 0; i < webcams.size(); i++) {
            if (webcams.get(i).id == webcamId) {
                return i;
            }
        }
        return null;
    }

    private void computeImageSize(Context context) {
        Resources res = context.getResources();
        int screenWidth = ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        int numColumns = res.getInteger(R.integer.gridColumns);
        // For example, a 1080 px wide screen with 2 columns gives 540 px, and the small variant
        // halves it to 270 px.
        int maxX = screenWidth / numColumns;
        int maxY;
        if (layoutVariant > 0) {
            // změna pro small layout
            // maximální X je ale jen polovina a ne celá šířka
            maxX = maxX / 2;
            maxY = res.getDimensionPixelSize(R.dimen.grid_image_height_smaller);
        } else {
            maxY = res.getDimensionPixelSize(R.dimen.grid_image_height);
        }
        this.maxImageWidth = maxX;
        this.maxImageHeight = maxY;
        Log.v(logTag, "maxX:" + maxX + " maxY:" + maxY);
    }

    /**
     * Does not refresh rows; the new unit shows only on rows bound afterwards.
     */
    public void setUnitSystem(int unitSystem) {
        this.unitSystem = unitSystem;
    }

    /**
     * Rows already drawn keep the old layout until the list is redrawn.
     */
    public void setLayoutVariant(int layoutVariant, Context context) {
        this.layoutVariant = layoutVariant;
        computeImageSize(context);
    }

    @Override
    public WebcamViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(GRID_LAYOUTS[this.layoutVariant], parent, false);
        return new WebcamViewHolder(view);
    }

    private void loadUnitSystem() {
        // Writes default preference values first so that the unit key is set on first run.
        PreferenceManager.setDefaultValues(this.context, R.xml.preferences, false);
        SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(this.context);
        // The preference is kept as a string and parsed to an int, with the default unit from an
        // integer resource.
        this.unitSystem = Integer.parseInt(sharedPref.getString(
                this.context.getResources().getString(R.string.pref_key_unit),
                String.valueOf(this.context.getResources().getInteger(R.integer.default_unit_system))));
        Log.v("RecyclerAdapter", "unitSystem:" + this.unitSystem);
    }

    @SuppressLint("NewApi")
    @Override
    public void onBindViewHolder(WebcamViewHolder holder, int position) {
        Webcam w = webcams.get(position);
        holder.titleView.setText(w.name);
        holder.categoryView.setText(w.category.name);
        String url = ApiHelper.getImageResizedThumbnailURL(w, maxImageWidth, maxImageHeight, w.id);
        com.bumptech.glide.Glide.with(this.context).load(url).into(holder.imageView);

        // A distance of exactly 0 hides the view, but the formatted text is still set.
        if (w.distance == 0) {
            holder.distanceView.setVisibility(View.GONE);
        } else {
            holder.distanceView.setVisibility(View.VISIBLE);
        }
        holder.distanceView.setText(DistanceFormatter.format(w.distance, unitSystem));

        // listener nastavit jen na CardView
        holder.cardView.setOnClickListener(this);
        // The position at bind time is stored on the card, and onClick reads it back.
        holder.cardView.setTag(position);

    }

    @Override
    public int getItemCount() {
        // setWebcams can store null, which this treats as an empty list.
        if (webcams == null) {
            return 0;
        } else {
            return webcams.size();
        }
    }

    @Override
    public void onClick(View v) {
        if (this.listener != null) {
            this.listener.onItemClick(v, (Integer) v.getTag());
        }
    }

    /**
     * Returns the adapter's own list, so changes to it show only after a redraw.
     */
    public ArrayList<Webcam> getWebcams() {
        return webcams;
    }

    public void setWebcams(ArrayList<Webcam> webcams) {
        this.webcams = webcams;

        // notify the data changes
        notifyDataSetChanged();
    }

    public List<Webcam> getWebcamsAsList() {
        return webcams;
    }

    public static class WebcamViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView distanceView;
        public TextView categoryView;
        public CardView cardView;
        public ImageView imageView;

        public WebcamViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.grid_item_title);
            distanceView = (TextView) view.findViewById(R.id.grid_item_distance);
            categoryView = (TextView) view.findViewById(R.id.grid_item_category);
            cardView = (CardView) view.findViewById(R.id.card_view);
            imageView = (ImageView) view.findViewById(R.id.grid_item_image);
        }
    }

    // clickListener Interface
    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    // id prvku - v případě webcamu je to id webcamu
    @Override
    public long getItemId(int position) {
        // The webcam id, not the position.
        return this.webcams.get(position).id;
    }

    // typ prvku, zaleží jaký typ layoutu se použije
    @Override
    public int getItemViewType(int position) {
        // Gives each layout variant its own view type, so holders inflated for one layout are not
        // rebound after a switch to the other.
        return this.layoutVariant;
    }
}
