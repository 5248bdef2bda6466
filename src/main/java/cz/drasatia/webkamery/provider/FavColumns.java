/*
 * Names the columns of the favourite webcams table and lists, in PROJECTION, the columns that
 * favourite queries read back, which include the row key _id but not UPDATE_TIME.
 */
package cz.drasatia.webkamery.provider;

public class FavColumns {

    /**
     * The array can name the constants declared below because they are compile-time constants,
     * inlined before this array is built.
     */
    public static String[] PROJECTION = new String[]{"_id", FavColumns.LAT, FavColumns.LON,
        FavColumns.ID, FavColumns.NAME, FavColumns.DESCRIPTION, FavColumns.COPYRIGHT,
        FavColumns.URL, FavColumns.THUMB_URL, FavColumns.CATEGORY_ID, FavColumns.CATEGORY_NAME,
        FavColumns.DISTANCE};

    public static final String LAT = "Lat";
    public static final String LON = "Lon";
    public static final String ID = "Id";
    public static final String NAME = "Name";
    public static final String DESCRIPTION = "Description";
    public static final String COPYRIGHT = "Copyright";
    public static final String URL = "Url";
    public static final String THUMB_URL = "ThumbUrl";
    public static final String CATEGORY_ID = "CatId";
    public static final String UPDATE_TIME = "UpdateTime";
    public static final String CATEGORY_NAME = "CatName";
    public static final String DISTANCE = "Distance";
}
