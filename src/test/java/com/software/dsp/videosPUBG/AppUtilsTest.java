/*
 * Checks AppUtils without an Android runtime: what isBlank counts as blank for text, characters
 * and other values, and how replaceAndStore turns a word into the stored API key.
 */
package com.software.dsp.videosPUBG;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.software.dsp.videosPUBG.search.AppUtils;
import com.software.dsp.videosPUBG.search.Constants;

import org.junit.Test;

public class AppUtilsTest {

    @Test
    public void blankIsNullOrWhitespaceTextOrCharacterOnly() {
        assertTrue(AppUtils.isBlank(null));
        assertTrue(AppUtils.isBlank(""));
        assertTrue(AppUtils.isBlank(" \t "));
        assertTrue(AppUtils.isBlank(' '));
        assertFalse(AppUtils.isBlank(" x "));
        assertFalse(AppUtils.isBlank('x'));
        // 0 and false are not blank: values that are neither text nor characters are not read as
        // empty text.
        assertFalse(AppUtils.isBlank(0));
        assertFalse(AppUtils.isBlank(false));
    }

    @Test
    public void replaceAndStoreStoresTheWordWithEveryMatchRemovedAsKey() {
        String key = Constants.apiKey;
        try {
            AppUtils.replaceAndStore(" ab c\td ", Constants.keyFragment);
            assertEquals("abcd", Constants.apiKey);
        } finally {
            Constants.apiKey = key;
        }
    }
}
