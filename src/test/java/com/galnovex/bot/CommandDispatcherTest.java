package com.galnovex.bot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.MediaStore;

import com.galnovex.bot.command.CallPhoneCommandHandler;
import com.galnovex.bot.command.CameraCommandHandler;
import com.galnovex.sns.im.core.manager.multiterminals.MultiTerminalsHandler;
import com.galnovex.sns.im.entity.multiterminals.YYCommand;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommandDispatcherTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // As the app does: init from the IM setup, handlers from MainActivity.
        CommandDispatcher.getInstance().init(app);
        CommandDispatcher.getInstance().registerHandler("makePhoneCall", new CallPhoneCommandHandler());
        CommandDispatcher.getInstance().registerHandler("makePhoneCamera", new CameraCommandHandler());
    }

    private YYCommand command(String name, String params) {
        YYCommand c = new YYCommand();
        c.setCommand(name);
        c.setParams(params);
        return c;
    }

    @Test
    public void imPhoneCallCommandDialsTheNumber() {
        MultiTerminalsHandler.getInstance().notifyCommand(command("makePhoneCall", "{\"phone\":\"10086\"}"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, started.getAction());
        assertEquals("tel:10086", started.getDataString());
    }

    @Test
    public void imCameraCommandOpensTheCamera() {
        MultiTerminalsHandler.getInstance().notifyCommand(command("makePhoneCamera", "{}"));
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void unknownOrMalformedCommandsStartNothing() {
        assertFalse(CommandDispatcher.getInstance().dispatch("openDoor", "{}"));
        assertFalse(CommandDispatcher.getInstance().dispatch("makePhoneCall", "not json"));
        assertTrue(CommandDispatcher.getInstance().dispatch("makePhoneCall", "{}"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
