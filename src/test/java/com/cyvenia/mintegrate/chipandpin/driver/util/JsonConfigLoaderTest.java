/*
 * Loads the account-selection config through JsonConfigLoader, either the embedded copy or a file
 * path, and captures whichever callback fires. The assertions read the captured values right after
 * load returns, so they rely on the callback having run by then. A missing file and a truncated
 * JSON file both end in error 2012.
 */
package com.cyvenia.mintegrate.chipandpin.driver.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cyvenia.mintegrate.chipandpin.driver.dto.AccountSelectionConfig;
import com.cyvenia.mintegrate.chipandpin.driver.dto.MIURAError;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

/** Job 5: the account-selection config, loaded through AccountSelectionAdapter. */
public class JsonConfigLoaderTest {

    private final AtomicReference<AccountSelectionConfig> config = new AtomicReference<>();
    private final AtomicReference<MIURAError> error = new AtomicReference<>();

    /**
     * The first argument is passed as null. When embedded is true the built-in config is chosen
     * and path is null.
     */
    private void load(String path, boolean embedded) {
        new JsonConfigLoader(new JsonConfigLoader.ConfigCallback() {
            public void onError(MIURAError e) { error.set(e); }
            public void onConfigLoaded(AccountSelectionConfig c) { config.set(c); }
        }).loadConfig(null, path, embedded);
    }

    @Test
    public void loadsTheBuiltInConfig() {
        load(null, true);
        AccountSelectionConfig.ApplicationConfig amex = config.get().getApplications().get(0);
        assertEquals("A000000025", amex.getTags().get(0).getValue());
        assertEquals("key10005", amex.getLabel());
        AccountSelectionConfig.ApplicationConfig swipe = config.get().getApplications().get(1);
        assertEquals("3700", swipe.getOptions().get(0).getText());
        assertEquals("3799", swipe.getOptions().get(0).getCode());
        // Only checks that at least one section was parsed.
        assertEquals(config.get().getSections().size() > 0, true);
        assertNull(error.get());
    }

    @Test
    public void aMissingFileIsReported() {
        load("/nonexistent/account.json", false);
        assertEquals(2012, error.get().getErrorCode());
    }

    @Test
    public void aFileThatIsNotJsonIsReported() throws Exception {
        File file = File.createTempFile("account", ".json");
        file.deleteOnExit();
        // The file exists but its array is never closed, so it cannot be read as JSON.
        Files.write(file.toPath(), "{\"accountSelection\": [".getBytes());
        load(file.getPath(), false);
        assertEquals(2012, error.get().getErrorCode());
    }
}
