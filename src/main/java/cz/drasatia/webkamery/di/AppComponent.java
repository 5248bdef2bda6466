/*
 * Declares the objects the app's dependency graph can fill: activities, fragments, services, TV
 * loaders and presenters, widget classes and the Glide module. DaggerAppComponent implements it,
 * and a caller passes an object to the overload that matches its type.
 */
package cz.drasatia.webkamery.di;

import cz.drasatia.webkamery.activity.MainActivity;
import cz.drasatia.webkamery.fragment.MapFragment;
import cz.drasatia.webkamery.fragment.PhotoViewFragment;
import cz.drasatia.webkamery.tv.activity.TVDetailActivity;
import cz.drasatia.webkamery.tv.activity.TVMainActivity;
import cz.drasatia.webkamery.tv.activity.TVSearchActivity;
import cz.drasatia.webkamery.tv.loader.BaseLoader;
import cz.drasatia.webkamery.tv.presenter.CardPresenter;
import cz.drasatia.webkamery.tv.recommendation.UpdateRecommendationsService;
import cz.drasatia.webkamery.widget.WebcamsWidgetConfigureActivity;
import cz.drasatia.webkamery.widget.WebcamsWidgetProvider;
import cz.drasatia.webkamery.widget.WidgetUpdateImageService;

public interface AppComponent {

    void inject(MainActivity activity);

    void inject(cz.drasatia.webkamery.fragment2.WebcamListFragment fragment);

    void inject(cz.drasatia.webkamery.fragment2.ImmersiveFragment fragment);

    void inject(TVMainActivity activity);

    void inject(TVSearchActivity activity);

    void inject(WebcamsWidgetConfigureActivity activity);

    void inject(UpdateRecommendationsService recommendationsService);

    void inject(WidgetUpdateImageService updateImageService);

    void inject(MapFragment fragment);

    /**
     * DaggerAppComponent injects nothing here or for CardPresenter, so the call leaves the object
     * unchanged.
     */
    void inject(cz.drasatia.webkamery.adapter.WebcamAdapter adapter);

    void inject(BaseLoader baseLoader);

    void inject(WebcamsWidgetProvider widgetProvider);

    /**
     * Called from CustomGlideModule's constructor, so the component must be built before Glide
     * initializes.
     */
    void inject(CustomGlideModule glideModule);

    void inject(CardPresenter cardPresenter);

    void inject(TVDetailActivity activity);

    void inject(PhotoViewFragment photoViewFragment);
}
