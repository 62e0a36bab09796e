/*
 * Each container gets a new empty map, so nothing written survives close() and every test starts
 * with no stored values. The workbench's storage, by contrast, keeps values in files between runs.
 */
package org.fendavel.common.services.project.preferences.host;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.enterprise.context.ApplicationScoped;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.AnyTypePermission;
import org.uberfire.preferences.shared.PreferenceScope;
import org.uberfire.preferences.shared.PreferenceStorage;
import org.uberfire.preferences.shared.impl.PreferenceScopeResolutionStrategyInfo;
import org.uberfire.preferences.shared.impl.PreferenceScopedValue;

/**
 * Stand-in for the workbench's git-backed preference storage: keeps each value, marshalled to XML
 * as the workbench marshals it to its files, in memory by scope and preference key.
 */
@ApplicationScoped
public class InMemoryPreferenceStorage implements PreferenceStorage {

    private final XStream xStream = new XStream();

    private final Map<PreferenceScope, Map<String, String>> values = new HashMap<>();

    public InMemoryPreferenceStorage() {
        xStream.addPermission(AnyTypePermission.ANY);
    }

    private Map<String, String> values(final PreferenceScope scope) {
        return values.computeIfAbsent(scope, s -> new HashMap<>());
    }

    @Override
    public boolean exists(final PreferenceScope scope, final String key) {
        return values(scope).containsKey(key);
    }

    @Override
    public boolean exists(final PreferenceScopeResolutionStrategyInfo scopeResolutionStrategyInfo, final String key) {
        return readWithScope(scopeResolutionStrategyInfo, key) != null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T read(final PreferenceScope scope, final String key) {
        final String value = values(scope).get(key);
        return value == null ? null : (T) xStream.fromXML(value);
    }

    @Override
    public <T> T read(final PreferenceScopeResolutionStrategyInfo scopeResolutionStrategyInfo, final String key) {
        final PreferenceScopedValue<T> scopedValue = readWithScope(scopeResolutionStrategyInfo, key);
        return scopedValue == null ? null : scopedValue.getValue();
    }

    @Override
    public <T> PreferenceScopedValue<T> readWithScope(final PreferenceScopeResolutionStrategyInfo scopeResolutionStrategyInfo, final String key) {
        for (PreferenceScope scope : scopeResolutionStrategyInfo.order()) {
            if (exists(scope, key)) {
                return new PreferenceScopedValue<>(read(scope, key), scope);
            }
        }
        return null;
    }

    @Override
    public void write(final PreferenceScope scope, final String key, final Object value) {
        values(scope).put(key, xStream.toXML(value));
    }

    @Override
    public void delete(final PreferenceScope scope, final String key) {
        values(scope).remove(key);
    }

    @Override
    public Collection<String> allKeys(final PreferenceScope scope) {
        return new HashSet<>(values(scope).keySet());
    }

    @Override
    public Collection<String> allKeys(final List<PreferenceScope> scopes) {
        final Set<String> keys = new HashSet<>();
        scopes.forEach(scope -> keys.addAll(allKeys(scope)));
        return keys;
    }
}
