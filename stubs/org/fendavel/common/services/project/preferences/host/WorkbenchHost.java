/*
 * Weld runs with discovery off, so only the listed classes become beans, and Uberfire's backend
 * works against the in-memory storage instead of the workbench's file-backed one.
 */
package org.fendavel.common.services.project.preferences.host;

import javax.enterprise.inject.Produces;

import org.fendavel.common.services.project.preferences.GAVPreferences;
import org.fendavel.common.services.project.preferences.GAVPreferencesBeanGeneratedImpl;
import org.fendavel.common.services.project.preferences.GAVPreferencesPortableGeneratedImpl;
import org.fendavel.common.services.project.preferences.GeneralPreferences;
import org.fendavel.common.services.project.preferences.GeneralPreferencesBeanGeneratedImpl;
import org.fendavel.common.services.project.preferences.GeneralPreferencesPortableGeneratedImpl;
import org.jboss.errai.security.shared.api.identity.UserImpl;
import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;
import org.uberfire.preferences.backend.PreferenceBeanDefaultValueRecorder;
import org.uberfire.preferences.backend.PreferenceBeanStoreImpl;
import org.uberfire.preferences.backend.PreferenceScopeResolutionStrategyProducer;
import org.uberfire.preferences.backend.PreferenceStoreImpl;
import org.uberfire.preferences.backend.ServerUsernameProvider;
import org.uberfire.preferences.shared.bean.PreferenceBeanServerStore;
import org.uberfire.preferences.shared.impl.DefaultPreferenceScopeTypes;
import org.uberfire.preferences.shared.impl.PreferenceScopeFactoryImpl;
import org.uberfire.preferences.shared.impl.PreferenceScopeTypesProducer;
import org.uberfire.rpc.SessionInfo;
import org.uberfire.rpc.impl.SessionInfoImpl;

/**
 * Stand-in for the workbench server that hosts these preferences: a CDI container of the preference
 * beans and Uberfire's real preference backend, with the logged-in session of the user who runs it.
 * main() does the host's startup, an admin-screen edit (arguments property=value) and an application load.
 */
public class WorkbenchHost {

    public static WeldContainer start() {
        return new Weld().disableDiscovery()
                .addBeanClasses(GAVPreferencesBeanGeneratedImpl.class,
                                GAVPreferencesPortableGeneratedImpl.class,
                                GeneralPreferencesBeanGeneratedImpl.class,
                                GeneralPreferencesPortableGeneratedImpl.class,
                                PreferenceBeanStoreImpl.class,
                                PreferenceStoreImpl.class,
                                PreferenceScopeResolutionStrategyProducer.class,
                                PreferenceScopeTypesProducer.class,
                                PreferenceScopeFactoryImpl.class,
                                DefaultPreferenceScopeTypes.class,
                                ServerUsernameProvider.class,
                                PreferenceBeanDefaultValueRecorder.class,
                                InMemoryPreferenceStorage.class,
                                WorkbenchHost.class)
                .initialize();
    }

    /**
     * The session user comes from the JVM's user.name property rather than from an authenticated
     * login as in the workbench, so the user scope belongs to whoever runs the JVM.
     */
    @Produces
    SessionInfo sessionInfo() {
        return new SessionInfoImpl(new UserImpl(System.getProperty("user.name")));
    }

    public static void main(final String[] args) {
        try (WeldContainer container = start()) {
            container.select(PreferenceBeanDefaultValueRecorder.class).get().initializePreferenceValues();

            final PreferenceBeanServerStore store = container.select(PreferenceBeanServerStore.class).get();
            final GAVPreferencesPortableGeneratedImpl portable = (GAVPreferencesPortableGeneratedImpl)
                    store.buildHierarchyStructureForPreference("GAVPreferences").getPortablePreference();
            System.out.println("GAVPreferences properties: " + portable.getPropertiesTypes());
            for (String arg : args) {
                final String[] property = arg.split("=", 2);
                try {
                    portable.set(property[0], Boolean.valueOf(property[1]));
                } catch (RuntimeException e) {
                    System.out.println(e.getMessage());
                }
            }
            store.save(portable);

            container.select(GAVPreferences.class).get().load(gav -> {
                System.out.println("conflictingGAVCheckDisabled " + gav.isConflictingGAVCheckDisabled());
                System.out.println("childGAVEditEnabled " + gav.isChildGAVEditEnabled());
            }, Throwable::printStackTrace);
            container.select(GeneralPreferences.class).get().load(general -> System.out.println("GeneralPreferences loaded"),
                                                                   Throwable::printStackTrace);
        }
    }
}
