/*
 * Declares a workbench preference made of two boolean flags and places it under GeneralPreferences
 * in the preference hierarchy. Its @Property fields become the named, form-typed properties of the
 * generated portable class, and defaultValue supplies the values recorded at startup and used when
 * nothing is stored.
 */
package org.fendavel.common.services.project.preferences;

import org.uberfire.preferences.shared.PropertyFormType;
import org.uberfire.preferences.shared.annotations.Property;
import org.uberfire.preferences.shared.annotations.WorkbenchPreference;
import org.uberfire.preferences.shared.bean.BasePreference;

@WorkbenchPreference(identifier = "GAVPreferences", parents = "GeneralPreferences", bundleKey = "GAVPreferences.Label")
public class GAVPreferences implements BasePreference<GAVPreferences> {

    @Property(formType = PropertyFormType.BOOLEAN, bundleKey = "GAVPreferences.ConflictingGAVCheckDisabled")
    private boolean conflictingGAVCheckDisabled;

    @Property(formType = PropertyFormType.BOOLEAN, bundleKey = "GAVPreferences.ChildGAVEditEnabled")
    private boolean childGAVEditEnabled;

    /**
     * Must fill in and return the very instance it is given, because the generated bean's
     * saveDefaultValue throws when another object comes back. Both flags default to false.
     */
    @Override
    public GAVPreferences defaultValue(final GAVPreferences emptyPreference) {
        emptyPreference.setConflictingGAVCheckDisabled(false);
        emptyPreference.setChildGAVEditEnabled(false);
        return emptyPreference;
    }

    public boolean isConflictingGAVCheckDisabled() {
        return conflictingGAVCheckDisabled;
    }

    public void setConflictingGAVCheckDisabled(final boolean conflictingGAVCheckDisabled) {
        this.conflictingGAVCheckDisabled = conflictingGAVCheckDisabled;
    }

    public boolean isChildGAVEditEnabled() {
        return childGAVEditEnabled;
    }

    public void setChildGAVEditEnabled(final boolean childGAVEditEnabled) {
        this.childGAVEditEnabled = childGAVEditEnabled;
    }
}
