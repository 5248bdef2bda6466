/*
 * Holds all widget configurations in one list, which starts empty.
 */
package cz.drasatia.webkamery.widget;

import java.util.ArrayList;

public class WidgetConfigList {
    public ArrayList<WidgetConfig> widgets = new ArrayList<>();
}
