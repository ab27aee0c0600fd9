package com.myapp.games.dartmaster.web.util.example;

import com.myapp.games.dartmaster.web.util.Assets;
import com.myapp.games.dartmaster.web.util.BuildFingerprint;

import org.apache.wicket.Application;
import org.apache.wicket.Page;
import org.apache.wicket.protocol.http.WebApplication;
import org.apache.wicket.request.resource.ResourceReference;
import org.apache.wicket.resource.JQueryResourceReference;
import org.apache.wicket.util.tester.BaseWicketTester;

/**
 * Does the web application's part: registers the bootstrap resources on start and renders a page
 * that puts them in its head. The main method runs it on Wicket's own tester, with no server.
 */
public class ExampleApplication extends WebApplication {

    public static final String[] FONT_SUFFIXES = { "eot", "svg", "ttf", "woff", "woff2" };

    @Override
    protected void init() {
        super.init();
        // Assets asks for jQuery 1; the Wicket Ajax script is set to depend on that same one.
        getJavaScriptLibrarySettings().setJQueryReference(JQueryResourceReference.getV1());
        Assets.registerBootstrapResources(this);
    }

    @Override
    public Class<? extends Page> getHomePage() {
        return ExamplePage.class;
    }

    /**
     * Looks a font file up in the application's resource registry, without creating it.
     */
    public ResourceReference findFont(String suffix) {
        return getResourceReferenceRegistry().getResourceReference(Application.class,
                "bootstrap/3.4.1-dist/fonts/glyphicons-halflings-regular." + suffix, null, null, null, true, false);
    }

    public static void main(String[] args) {
        ExampleApplication application = new ExampleApplication();
        BaseWicketTester tester = new BaseWicketTester(application);
        try {
            tester.startPage(ExamplePage.class);
            System.out.println("== rendered page\n" + tester.getLastResponseAsString());
            System.out.println("== registered fonts");
            for (String suffix : FONT_SUFFIXES) {
                System.out.println(suffix + ": " + application.findFont(suffix));
            }
            System.out.println("== build settings (key, description, value)");
            for (BuildFingerprint.Setting setting : BuildFingerprint.BUILD_SETTINGS_LIST) {
                System.out.println(setting.getKey() + " | " + setting.getDescription() + " | " + setting.getValueDuringBuild());
            }
            System.out.println("== runtime settings (key, description, value)");
            for (BuildFingerprint.Setting setting : BuildFingerprint.RUNTIME_SETTINGS_LIST) {
                System.out.println(setting.getKey() + " | " + setting.getDescription() + " | " + setting.getValueDuringBuild());
            }
        } finally {
            tester.destroy();
        }
    }
}
