/*
 * Checks how BaseAction picks its action type from its JSON text and what Android intent getIntent
 * builds for each type, under Robolectric. Both tests build actions from literal JSON and read
 * getType or getIntent. The second test first writes a default activity through PreferenceUtils,
 * then asks for an app intent that falls back to it.
 */
package com.oblazo.android.commons.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;

import com.oblazo.android.commons.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The rules push and in-app clicks rest on: the action type given or inferred from the keys, and
 * the intent each type builds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BaseActionTest {

    /**
     * Robolectric's application context: getIntent needs it, and the default activity written in
     * intentPerType is stored through it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void typeIsGivenOrInferredFromTheFirstKeyPresent() throws Exception {
        // A given type wins over the keys: url is chosen although an app key is present.
        assertEquals(BaseAction.Type.URL, new BaseAction("{\"type\":\"url\",\"app\":\"a\",\"url\":\"u\"}").getType());
        // With no type, app beats url even though url comes first in the text, so the inference
        // follows a fixed order of keys, not their order in the JSON.
        assertEquals(BaseAction.Type.APP, new BaseAction("{\"url\":\"u\",\"app\":\"a\"}").getType());
        // call is chosen ahead of market and share.
        assertEquals(BaseAction.Type.CALL, new BaseAction("{\"call\":\"1\",\"market\":\"m\",\"share\":\"s\"}").getType());
        // A url key holding null doesn't count as present, so share is chosen.
        assertEquals(BaseAction.Type.SHARE, new BaseAction("{\"share\":\"s\",\"url\":null}").getType());
        // No recognized key gives a null type, and both a missing type and an explicit no_action
        // give a null intent.
        assertNull(new BaseAction("{}").getType());
        assertNull(new BaseAction("{}").getIntent(context));
        assertNull(new BaseAction("{\"type\":\"no_action\"}").getIntent(context));
    }

    @Test
    public void intentPerType() throws Exception {
        Intent url = new BaseAction("{\"url\":\"https://example.com/a\"}").getIntent(context);
        assertEquals(Intent.ACTION_VIEW, url.getAction());
        assertEquals("https://example.com/a", url.getDataString());
        assertEquals("tel:123", new BaseAction("{\"call\":\"123\"}").getIntent(context).getDataString());
        assertEquals(Intent.ACTION_DIAL, new BaseAction("{\"call\":\"123\"}").getIntent(context).getAction());
        assertEquals("market://details?id=com.x", new BaseAction("{\"market\":\"com.x\"}").getIntent(context).getDataString());
        Intent share = new BaseAction("{\"share\":\"hi\"}").getIntent(context);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("hi", share.getStringExtra(Intent.EXTRA_TEXT));

        // Must be written before getIntent: an app action with an empty value takes its component
        // from this stored activity name.
        PreferenceUtils.setDefaultActivity(context, "com.example.Main");
        assertEquals("com.example.Main", new BaseAction("{\"app\":\"\"}").getIntent(context).getComponent().getClassName());
    }
}
