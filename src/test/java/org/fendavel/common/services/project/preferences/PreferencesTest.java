/*
 * Starts Uberfire's preference backend in a Weld container from WorkbenchHost, then checks which
 * scopes the generated beans write to and read from, and how the portable that the admin screen
 * edits behaves. The user and allUsers scopes are built here to match the scopes the backend uses,
 * so storage can be read directly. Callbacks append to calls, so asserting on it checks both that
 * they ran and in what order.
 */
package org.fendavel.common.services.project.preferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.fendavel.common.services.project.preferences.host.WorkbenchHost;
import org.jboss.weld.environment.se.WeldContainer;
import org.junit.After;
import org.junit.Test;
import org.uberfire.preferences.backend.PreferenceBeanDefaultValueRecorder;
import org.uberfire.preferences.shared.PreferenceScope;
import org.uberfire.preferences.shared.PreferenceScopeFactory;
import org.uberfire.preferences.shared.PreferenceStorage;
import org.uberfire.preferences.shared.PropertyFormType;
import org.uberfire.preferences.shared.bean.PreferenceBeanServerStore;
import org.uberfire.preferences.shared.impl.PreferenceScopeResolutionStrategyInfo;

import static org.junit.Assert.*;

public class PreferencesTest {

    /**
     * Field initializers run for each test instance JUnit creates, so every test gets its own
     * container and empty storage, which stop() closes.
     */
    private final WeldContainer container = WorkbenchHost.start();
    private final PreferenceStorage storage = container.select(PreferenceStorage.class).get();
    private final PreferenceBeanServerStore store = container.select(PreferenceBeanServerStore.class).get();
    private final PreferenceScopeFactory scopes = container.select(PreferenceScopeFactory.class).get();
    private final PreferenceScope user = scopes.createScope("user", scopes.createScope("entire-application"));
    private final PreferenceScope allUsers = scopes.createScope("all-users", scopes.createScope("entire-application"));
    private final List<String> calls = new ArrayList<>();

    @After
    public void stop() {
        container.close();
    }

    private GAVPreferences gav() {
        return container.select(GAVPreferences.class).get();
    }

    private GAVPreferences stored(final PreferenceScope scope) {
        return storage.read(scope, "GAVPreferences");
    }

    /**
     * Presets childGAVEditEnabled to true, so a false result proves that load overwrote the field.
     * A null info uses the default resolution order. The callback must fire once before load
     * returns, with a bean equal to gav.
     */
    private GAVPreferences loaded(final PreferenceScopeResolutionStrategyInfo info) {
        final GAVPreferences gav = gav();
        gav.setChildGAVEditEnabled(true);
        final List<GAVPreferences> loaded = new ArrayList<>();
        if (info == null) {
            gav.load(loaded::add, e -> fail(e.toString()));
        } else {
            gav.load(info, loaded::add, e -> fail(e.toString()));
        }
        assertEquals(List.of(gav), loaded);
        return gav;
    }

    @Test
    public void saveWritesUserScopeAndLoadReadsItBack() {
        // Nothing is stored yet, so load falls back to defaultValue and clears the preset flag.
        assertFalse(loaded(null).isChildGAVEditEnabled());

        final GAVPreferences gav = gav();
        gav.setConflictingGAVCheckDisabled(true);
        gav.setChildGAVEditEnabled(true);
        // A save without scope info writes to the user scope and runs the success callback before
        // returning.
        gav.save(() -> calls.add("saved"), e -> fail(e.toString()));

        assertEquals(List.of("saved"), calls);
        assertTrue(stored(user).isConflictingGAVCheckDisabled());
        assertTrue(stored(user).isChildGAVEditEnabled());
        final GAVPreferences loaded = loaded(null);
        assertTrue(loaded.isConflictingGAVCheckDisabled());
        assertTrue(loaded.isChildGAVEditEnabled());
    }

    @Test
    public void customScopeIsWhereValuesGoAndTheUserFallsBackToIt() {
        // Both the lookup order and the write scope are allUsers, so the user scope stays empty.
        final PreferenceScopeResolutionStrategyInfo allUsersOnly = new PreferenceScopeResolutionStrategyInfo(List.of(allUsers), allUsers);
        final GAVPreferences gav = gav();
        gav.setConflictingGAVCheckDisabled(true);
        gav.save(allUsersOnly);

        assertTrue(stored(allUsers).isConflictingGAVCheckDisabled());
        assertFalse(storage.exists(user, "GAVPreferences"));
        assertTrue(loaded(allUsersOnly).isConflictingGAVCheckDisabled());
        // The default order finds no user value and falls through to the all-users one.
        assertTrue(loaded(null).isConflictingGAVCheckDisabled());
    }

    @Test
    public void startupRecordsTheDefaultsInTheLastScope() {
        // Recording defaults writes each defaultValue to all-users, the last scope in the default
        // order. A fresh portable has both flags false, which matches defaultValue.
        container.select(PreferenceBeanDefaultValueRecorder.class).get().initializePreferenceValues();

        assertEquals(new GAVPreferencesPortableGeneratedImpl(), stored(allUsers));
    }

    @Test
    public void defaultValueMustReturnTheEmptyPreference() {
        // Returning a new object instead of the given one makes saveDefaultValue throw.
        final GAVPreferencesBeanGeneratedImpl bean = new GAVPreferencesBeanGeneratedImpl(store) {
            @Override
            public GAVPreferences defaultValue(final GAVPreferences emptyPreference) {
                return new GAVPreferences();
            }
        };
        final RuntimeException e = assertThrows(RuntimeException.class, bean::saveDefaultValue);
        assertTrue(e.getMessage().startsWith("Your GAVPreferences.defaultValue( GAVPreferences emptyPreference )"));
    }

    @Test
    public void generalPreferencesLoadButWriteNothing() {
        final GeneralPreferences general = container.select(GeneralPreferences.class).get();
        general.load(loaded -> calls.add("loaded"), e -> fail(e.toString()));
        general.save(() -> calls.add("saved"), e -> fail(e.toString()));
        ((GeneralPreferencesBeanGeneratedImpl) general).saveDefaultValue();

        assertEquals(List.of("loaded", "saved"), calls);
        // An empty key set over both scopes shows that neither save nor saveDefaultValue wrote
        // anything for a preference with no properties.
        assertTrue(storage.allKeys(List.of(user, allUsers)).isEmpty());
    }

    @Test
    public void adminScreenEditsThePortableByPropertyName() {
        assertEquals("GAVPreferences", store.buildHierarchyStructureForPreference("GeneralPreferences")
                .getChildren().get(0).getPortablePreference().identifier());
        final GAVPreferencesPortableGeneratedImpl portable = (GAVPreferencesPortableGeneratedImpl)
                store.buildHierarchyStructureForPreference("GAVPreferences").getPortablePreference();
        // Properties are keyed by field name and typed from @Property. set and get on any other
        // name throw.
        assertEquals(Map.of("conflictingGAVCheckDisabled", PropertyFormType.BOOLEAN,
                            "childGAVEditEnabled", PropertyFormType.BOOLEAN), portable.getPropertiesTypes());
        assertEquals("Unknown property: foo", assertThrows(RuntimeException.class, () -> portable.set("foo", true)).getMessage());
        assertEquals("Unknown property: foo", assertThrows(RuntimeException.class, () -> portable.get("foo")).getMessage());

        final GAVPreferencesPortableGeneratedImpl other = new GAVPreferencesPortableGeneratedImpl();
        other.setChildGAVEditEnabled(true);
        // equals and hashCode follow the property values: after the same change portable matches
        // other, but not an all-false portable.
        portable.set("childGAVEditEnabled", true);
        assertEquals(true, portable.get("childGAVEditEnabled"));
        assertEquals(other, portable);
        assertEquals(other.hashCode(), portable.hashCode());
        assertNotEquals(new GAVPreferencesPortableGeneratedImpl(), portable);
        assertNotEquals(new GAVPreferencesPortableGeneratedImpl().hashCode(), portable.hashCode());
        portable.set("conflictingGAVCheckDisabled", true);
        assertNotEquals(other, portable);
        assertNotEquals(other.hashCode(), portable.hashCode());

        assertFalse(loaded(null).isConflictingGAVCheckDisabled());
        // Saving the edited portable through the server store flips the loaded
        // conflictingGAVCheckDisabled from false to true.
        store.save(portable);
        assertTrue(loaded(null).isConflictingGAVCheckDisabled());
        assertTrue(loaded(null).isChildGAVEditEnabled());
    }
}
