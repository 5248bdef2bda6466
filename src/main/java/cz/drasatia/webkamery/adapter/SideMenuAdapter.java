/*
 * Builds the rows of a side menu list from a fixed string array of titles plus an optional list of
 * categories, and draws each row as either an icon row or a separator. buildRows fills four
 * parallel arrays (labels, icons, counts, row types) that getCount, isEnabled and getView read by
 * position, so all four must always have the same length. The constructor starts with titles only,
 * and setCategories rebuilds the arrays and refreshes the list. With n titles and k categories the
 * rows are the titles, a categories separator, the k categories, then a total separator.
 */
package cz.drasatia.webkamery.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cz.drasatia.webkamery.R;
import cz.drasatia.webkamery.api.model.Category;

import java.util.List;

public class SideMenuAdapter extends BaseAdapter {
	
	/**
	 * Title strings from resources; their count fixes where the category rows start.
	 */
	private String[] titles;
	private String[] labels;
	/**
	 * Parallel per-row arrays, all sized by buildRows; a count of -1 means the count is hidden on
	 * icon rows.
	 */
	private int[] iconIds;
	private int[] counts;
	private int[] rowTypes; // 0 = normální řádek s ikonou a textem, 1 = separator	
	/**
	 * Null until setCategories is called, which selects the titles-only layout in buildRows.
	 */
	private List<Category> categories;
	private Context context;
	

	/**
	 * Categories are still null here, so the first build holds only the title rows.
	 */
	public SideMenuAdapter(Context context) {
		// static titles from resources
		this.titles = context.getResources().getStringArray(R.array.sidemenu_titles);
		this.context = context;
		// build rows
		buildRows(context);
	}
		
	/**
	 * Recreates every row array instead of resizing, so it can be called again after the
	 * categories change.
	 */
	private void buildRows(Context context) {
		// get icons dynamically
		TypedArray ta = context.getResources().obtainTypedArray(R.array.sidemenu_icons);
		if (this.categories != null) {
			Log.v("categories", "variable size");
			// Two extra rows for the two separators; for example 3 titles and 4 categories give 9
			// rows, with the first separator at 3, categories at 4 to 7 and the total separator at
			// 8.
			int size = this.titles.length + this.categories.size() + 2;
			this.iconIds = new int[size];
			this.counts = new int[size];
			this.labels = new String[size];
			this.rowTypes = new int[size]; 
			
			// separator (kategorie)
			int categoryTitleIndex = this.titles.length;
			this.rowTypes[categoryTitleIndex] = 1;
			this.iconIds[categoryTitleIndex] = 0;
			// With an empty category list this count is 0, and getView then hides it because
			// separators show only counts above zero.
			this.counts[categoryTitleIndex] = this.categories.size(); // zobrazime počet kategorií
			this.labels[categoryTitleIndex] = context.getResources().getString(R.string.categories);			
		} else {
			// jen static promo titles
			Log.v("categories", "fixed promo size");
			this.iconIds = new int[this.titles.length];
			this.counts = new int[this.titles.length];
			this.rowTypes = new int[this.titles.length];
			this.labels = new String[this.titles.length];
		}
		
		// základní řádky (promo tituly)
		for (int i = 0; i < this.titles.length; i++) {
			// Icon i comes from the same position in the icons array as title i; a missing entry
			// gives 0.
			this.iconIds[i] = ta.getResourceId(i, 0);
			this.labels[i] = this.titles[i];
			// Negative count keeps the count view hidden in getView, which shows counts of 0 and
			// above on icon rows.
			this.counts[i] = -1; // nezobrazujem!	
			this.rowTypes[i] = 0;
		}
		
		// přidej seznam kategorií
		if (this.categories != null) {
			int total = 0;
			// Row i maps to category i - n - 1, skipping the titles and the first separator.
			for (int i = this.titles.length + 1; i < this.titles.length + this.categories.size() + 1; i++) {
				this.iconIds[i] = CategoryIconMapper.iconForCategory(categories.get(i - this.titles.length - 1));
				int tmp = this.categories.get(i - this.titles.length - 1).category_count;
				this.counts[i] = tmp;
				total += tmp;
				this.labels[i] = this.categories.get(i - this.titles.length -1).name;
			}
			// separator (celkem)
			this.rowTypes[this.titles.length + this.categories.size() + 1] = 1;
			this.iconIds[this.titles.length + this.categories.size() + 1] = 0;
			// Sum of all category counts, shown on the closing separator when above zero.
			this.counts[this.titles.length + this.categories.size() + 1] = total;
			this.labels[this.titles.length + this.categories.size() + 1] = context.getResources().getString(R.string.total);			
		}

		// důležité!
		ta.recycle();
	}
	
	/**
	 * Passing null drops back to the titles-only rows.
	 */
	public void setCategories(List<Category> categories) {
		this.categories = categories;
		buildRows(this.context);
		// refresh
		notifyDataSetChanged();		
	}
	
	/**
	 * Returns the category for a category row, or null for titles and both separators.
	 */
	@Override
	public Object getItem(int pos) {
		if (this.categories != null) {
			int i = pos - this.titles.length - 1;
			if (i >= 0 && i < this.categories.size()) {
				return this.categories.get(i);
			}
		}
		return null;
	}
	
	/**
	 * Same mapping as getItem but typed, so callers can tell a category row from other rows by a
	 * null result.
	 */
	public Category getCategory(int pos) {
		if (this.categories != null) {
			Category ret = null;
			int i = pos - this.getTitleCount() - 1;
			if ((i >= 0) && (i < this.categories.size())) {
				ret = this.categories.get(i);
			}			
			return ret;
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int i) {
		// Every row reports id 0.
		return 0;
	}
	
	// oddělovač není enabled
	@Override
	public boolean isEnabled(int position) {
		// Only icon rows (type 0) can be selected; both separators return false.
		return (rowTypes[position] == 0);
	}

	@Override
	public int getCount() {
		return labels.length;
	}

	@Override
	public View getView(int pozice, View view, ViewGroup parent) {
		SideMenuViewHolder holder;
		if (view == null) {
			// nový viewHolder
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			view = inflater.inflate(R.layout.item_list_drawer, parent, false);
			holder = new SideMenuViewHolder();
			// normální řádek
			holder.iconView = (ImageView) view.findViewById(R.id.sidemenu_icon);
			holder.countView = (TextView) view.findViewById(R.id.sidemenu_count);
			holder.titleView = (TextView) view.findViewById(R.id.sidemenu_title);
			holder.normalContainer = view.findViewById(R.id.sidemenu_normal_container);
			// separátor
			holder.separatorContainer = view.findViewById(R.id.sidemenu_separator_container);
			holder.separatorView = (TextView) view.findViewById(R.id.sidemenu_separator);
			holder.separatorCountView = (TextView) view.findViewById(R.id.sidemenu_separator_count);
			// save holder as tag
			view.setTag(holder);
		} else {
			// resume viewHolder
			holder = (SideMenuViewHolder) view.getTag();
		}
		// typ řádku
		if (rowTypes[pozice] > 0) {
			// separator
			holder.normalContainer.setVisibility(View.GONE);
			holder.separatorContainer.setVisibility(View.VISIBLE);
			holder.separatorView.setText(labels[pozice]);
			if (counts[pozice] > 0) {
				holder.separatorCountView.setText(String.valueOf(counts[pozice]));
				holder.separatorCountView.setVisibility(View.VISIBLE);
			} else {
				holder.separatorCountView.setVisibility(View.GONE);	
			}			
		} else {
			// normální řádek s ikonou atd
			holder.normalContainer.setVisibility(View.VISIBLE);
			holder.separatorContainer.setVisibility(View.GONE);
			holder.iconView.setImageResource(iconIds[pozice]);
			holder.titleView.setText(labels[pozice]);
			if (counts[pozice] >= 0) {
				holder.countView.setText(String.valueOf(counts[pozice]));
				holder.countView.setVisibility(View.VISIBLE);
			} else {
				holder.countView.setVisibility(View.GONE);
			}
		}
		return view;
	}
	
	public int getTitleCount() {
		return this.titles.length;
	}
	
	private static class SideMenuViewHolder {
		public ImageView iconView;
		public TextView titleView;
		public TextView countView;
		public View normalContainer;
		public View separatorContainer;
		public TextView separatorView;
		public TextView separatorCountView;
	}


}
