package com.myapp.games.dartmaster.web.util.example;

import com.myapp.games.dartmaster.web.util.Assets;

import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.html.WebPage;

/**
 * A page of the web application that calls Assets, as the dart program's pages do.
 */
public class ExamplePage extends WebPage {

    @Override
    public void renderHead(IHeaderResponse response) {
        super.renderHead(response);
        Assets.renderBootstrapResourcesToHead(response);
    }
}
