package com.tormenix.previewer;

import com.sun.net.httpserver.HttpServer;
import com.tormenix.previewer.activities.BravoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.fragments.MenuFragment;
import app.page.Page;
import host.PreviewHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private HttpServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = PreviewHost.startBackend();
    }

    @After
    public void stopBackend() {
        backend.stop(0);
    }

    @Test
    public void startFetchesTheDefinitionAndShowsItsStartPage() throws Exception {
        BravoActivity activity = PreviewHost.launch(backend, "demo").get();
        assertTrue(PreviewHost.idleUntil(() -> !activity.getSupportFragmentManager().getFragments().isEmpty(), 10_000));

        assertNotNull(BravoApp.appConfig);
        MenuFragment shown = (MenuFragment) activity.getSupportFragmentManager().getFragments().get(0);
        Page page = shown.getPage();
        assertEquals(Boolean.TRUE, page.getStart());
        assertTrue(BravoApp.appConfig.getAppData().getPageList().getPages().contains(page));
    }
}
