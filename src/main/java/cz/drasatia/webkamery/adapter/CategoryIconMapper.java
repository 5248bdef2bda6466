package cz.drasatia.webkamery.adapter;

import cz.drasatia.webkamery.R;
import cz.drasatia.webkamery.api.model.Category;

public class CategoryIconMapper {
	
	/**
	 * Mapuje hodnotu pole category_type ktera ma hodnotu 0 pro DEF, 1 pro HOR, 2 pro DOP ...
	 * na ID zdroje R.drawable pro danou ikonu
	 */
	public static int iconForCategory(Category cat){
		int resource;
		// Only types 1 and 2 have their own icons; 0 and any unknown value share the fallback
		// icon.
		switch (cat.category_type) {
		case 1: // HOR
			resource = R.drawable.ic_ico_mountain;			
			break;
		case 2: // DOP
			resource = R.drawable.ic_car_navigation;
			break;
		// DEF a vse ostatni
		default:
			resource = R.drawable.ic_location_web_site;
			break;
		}
		return resource;
	}

}
