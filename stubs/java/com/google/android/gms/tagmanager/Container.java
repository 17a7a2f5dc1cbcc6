// Stand-in for Google Tag Manager's Container, written for this app; not the library's own code.
package com.google.android.gms.tagmanager;

import java.util.HashMap;
import java.util.Map;

/**
 * A loaded container, keeping the app's custom macro and tag callbacks by name.
 */
public class Container {

    /**
     * Answers a custom function call macro.
     */
    public interface FunctionCallMacroCallback {
        Object getValue(String functionName, Map<String, Object> parameters);
    }

    /**
     * Runs a custom function call tag.
     */
    public interface FunctionCallTagCallback {
        void execute(String tagName, Map<String, Object> parameters);
    }

    private final Map<String, FunctionCallMacroCallback> macroCallbacks = new HashMap<>();
    private final Map<String, FunctionCallTagCallback> tagCallbacks = new HashMap<>();

    Container() {
    }

    public void registerFunctionCallMacroCallback(String customMacroName,
            FunctionCallMacroCallback callback) {
        macroCallbacks.put(customMacroName, callback);
    }

    public void registerFunctionCallTagCallback(String customTagName,
            FunctionCallTagCallback callback) {
        tagCallbacks.put(customTagName, callback);
    }
}
