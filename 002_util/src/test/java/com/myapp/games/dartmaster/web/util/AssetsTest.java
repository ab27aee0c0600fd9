/*
 * Renders ExamplePage through WicketTester and checks the order of the resources in its head, then
 * checks that each Glyphicons font is in the application's resource registry.
 */
package com.myapp.games.dartmaster.web.util;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.myapp.games.dartmaster.web.util.example.ExampleApplication;
import com.myapp.games.dartmaster.web.util.example.ExamplePage;

import org.apache.wicket.util.tester.WicketTester;
import org.junit.After;
import org.junit.Test;

public class AssetsTest {

    private final ExampleApplication application = new ExampleApplication();
    private final WicketTester tester = new WicketTester(application);

    @After
    public void destroy() {
        tester.destroy();
    }

    @Test
    public void headHoldsCssThenJQueryThenAjaxThenBootstrapJs() {
        tester.startPage(ExamplePage.class);
        String page = tester.getLastResponseAsString();
        int css = page.indexOf("css/bootstrap.css");
        int jQuery = page.indexOf("jquery/jquery-1");
        int ajax = page.indexOf("wicket-ajax-jquery");
        int js = page.indexOf("js/bootstrap.js");
        // indexOf gives -1 for a missing name, so 0 < css and the chain of comparisons also fail
        // when an asset is absent; every asset must come before </head>.
        assertTrue(page, 0 < css && css < jQuery && jQuery < ajax && ajax < js && js < page.indexOf("</head>"));
    }

    @Test
    public void registersTheFiveGlyphiconFonts() {
        for (String suffix : ExampleApplication.FONT_SUFFIXES) {
            assertNotNull(suffix, application.findFont(suffix));
        }
    }
}
