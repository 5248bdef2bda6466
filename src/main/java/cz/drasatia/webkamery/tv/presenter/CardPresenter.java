/*
 * Leanback presenter that builds and fills fixed-size image cards for Webcam items. Card colors
 * are read from resources in each onCreateViewHolder into static fields shared by every instance,
 * and each card recolors itself when its selection changes. Binding sets the title and a category
 * line, with the distance added when it is positive, and loads a resized thumbnail through Glide
 * with a warning placeholder. Unbinding drops the card's image references.
 */
package cz.drasatia.webkamery.tv.presenter;

import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;
import androidx.core.content.ContextCompat;
import android.util.Log;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import cz.drasatia.webkamery.R;
import cz.drasatia.webkamery.api.ApiHelper;
import cz.drasatia.webkamery.api.model.Webcam;
import cz.drasatia.webkamery.app.WebcamApp;

public class CardPresenter extends Presenter {
    private static final String TAG = "CardPresenter";
    /**
     * Pixel size used for both the card image and the thumbnail URL request, so the loaded image
     * matches the card.
     */
    private static int CARD_WIDTH = 313;
    private static int CARD_HEIGHT = 176;
    /**
     * Static and 0 until the first onCreateViewHolder reads the real colors from resources.
     */
    private static int selectedColor = 0;
    private static int defaultColor = 0;
    private RequestOptions placeholderOptions = new RequestOptions()
            .placeholder(R.drawable.ic_alerts_and_states_warning);

    public CardPresenter() {
        WebcamApp.getAppComponent().inject(this);
    }

    /**
     * Colors both the card and its info_field child, so the whole card changes color together.
     */
    private static void setCardColor(ImageCardView view, boolean hasFocus) {
        int color = hasFocus ? CardPresenter.selectedColor : defaultColor;

        // Set background of the card and its info field
        view.setBackgroundColor(color);
        view.findViewById(R.id.info_field).setBackgroundColor(color);
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        Log.d(TAG, "onCreateViewHolder");

        // Read here because resolving the colors needs a Context, which only the parent provides.
        defaultColor = ContextCompat.getColor(parent.getContext(), R.color.default_background_tv);
        selectedColor = ContextCompat.getColor(parent.getContext(), R.color.selected_background);

        ImageCardView cardView = new ImageCardView(parent.getContext()) {
            @Override
            public void setSelected(boolean selected) {
                CardPresenter.setCardColor(this, selected);
                super.setSelected(selected);
            }
        };

        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        // Each new card starts in the unselected color.
        setCardColor(cardView, false);
        return new Presenter.ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        ImageCardView cardView = (ImageCardView) viewHolder.view;
        Log.d(TAG, "onBindViewHolder");

        final Webcam webcam = (Webcam) item;
        cardView.setTitleText(webcam.name);
        String content = "";
        String categoryName = webcam.category.name;
        // A distance of 0 or below shows only the category. Otherwise the text is the category, "
        // / ", and the distance formatted for the unit system in resources.
        if (webcam.distance > 0.0) {
            int unitSystem = cardView.getContext().getResources().getInteger(R.integer.default_unit_system);
            content = categoryName + " / " + webcam.getDistance(unitSystem);
        } else {
            content = categoryName;
        }

        cardView.setContentText(content);
        cardView.setMainImageDimensions(CARD_WIDTH, CARD_HEIGHT);

        // The thumbnail URL is requested at the card's exact size, with the webcam id also passed
        // as the last argument.
        String imageThumbnailURL = ApiHelper.getImageResizedThumbnailURL(webcam, CARD_WIDTH, CARD_HEIGHT, webcam.id);

        Glide.with(cardView.getContext())
                .load(imageThumbnailURL)
                .apply(placeholderOptions)
                .into(cardView.getMainImageView());
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        Log.d(TAG, "onUnbindViewHolder");
        ImageCardView cardView = (ImageCardView) viewHolder.view;
        // Remove references to images
        cardView.setBadgeImage(null);
        cardView.setMainImage(null);
    }
}
