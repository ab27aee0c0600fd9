/*
 * Adds Bootstrap's stylesheet and script to page heads and registers the Bootstrap glyphicon font
 * files with the application's resource registry. Each asset is a context-relative reference under
 * one Bootstrap base path. The script's reference declares jQuery and Wicket's Ajax jQuery script
 * as its dependencies, so Wicket renders them before the Bootstrap script.
 */
package com.myapp.games.dartmaster.web.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.wicket.Application;
import org.apache.wicket.ajax.WicketAjaxJQueryResourceReference;
import org.apache.wicket.markup.head.CssReferenceHeaderItem;
import org.apache.wicket.markup.head.HeaderItem;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.head.JavaScriptHeaderItem;
import org.apache.wicket.markup.head.JavaScriptReferenceHeaderItem;
import org.apache.wicket.request.resource.ContextRelativeResourceReference;
import org.apache.wicket.request.resource.ResourceReference;
import org.apache.wicket.request.resource.ResourceReferenceRegistry;
import org.apache.wicket.resource.JQueryResourceReference;

public class Assets {

    private final static String BOOTSTRAP_VERSION = "3.4.1-dist";
    private final static String BOOTSTRAP_BASE_PATH = "bootstrap/" + BOOTSTRAP_VERSION + "/";

    private final static ResourceReference BOOTSTRAP_CSS = new ContextRelativeResourceReference(BOOTSTRAP_BASE_PATH + "css/bootstrap.css");
    /**
     * Wicket calls getDependencies at render time, after class initialization has finished. By
     * then headerItems, which is declared further down, is already set.
     */
    private final static ResourceReference BOOTSTRAP_JS = new ContextRelativeResourceReference(BOOTSTRAP_BASE_PATH + "js/bootstrap.js") {
        @Override
        public List<HeaderItem> getDependencies() {
            return Assets.headerItems;
        }
    };

    private final static HeaderItem BOOTSTRAP_JS_HEADER_ITEM = JavaScriptReferenceHeaderItem.forReference(BOOTSTRAP_JS);
    private final static HeaderItem BOOTSTRAP_CSS_HEADER_ITEM = CssReferenceHeaderItem.forReference(BOOTSTRAP_CSS);

    /**
     * Order matters: jQuery is listed first and the Wicket Ajax script second, because the Ajax
     * script builds on jQuery.
     */
    private final static List<HeaderItem> headerItems = Collections.unmodifiableList(Arrays.asList(
            JavaScriptHeaderItem.forReference(JQueryResourceReference.getV1()),
            JavaScriptHeaderItem.forReference(WicketAjaxJQueryResourceReference.get())
    ));

    /**
     * Meant to be called from a component's or page's renderHead. Wicket renders the dependency
     * list of the script reference ahead of the script itself.
     */
    public static void renderBootstrapResourcesToHead(IHeaderResponse response) {
        response.render(BOOTSTRAP_CSS_HEADER_ITEM);
        response.render(BOOTSTRAP_JS_HEADER_ITEM);
    }

    /**
     * Needs the live Application, for example during its init, because it works on that
     * application's registry.
     */
    public static void registerBootstrapResources(Application application) {
        ResourceReferenceRegistry registry = application.getResourceReferenceRegistry();
        // register the bootstrap glyphicon font files
        String fontPrefix = BOOTSTRAP_BASE_PATH + "fonts/glyphicons-halflings-regular.";
        String[] fontSuffixes = new String[] { "eot", "svg", "ttf", "woff", "woff2" };
        for (String fontSuffix : fontSuffixes) {
            // One reference for each of the five suffixes, for example the base path followed by
            // "fonts/glyphicons-halflings-regular.woff2".
            ResourceReference reference = new ContextRelativeResourceReference(fontPrefix + fontSuffix);
            registry.registerResourceReference(reference);
        }
    }
}
