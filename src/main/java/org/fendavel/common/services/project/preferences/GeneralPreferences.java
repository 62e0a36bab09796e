/*
 * Top-level preference with no properties; it only parents GAVPreferences in the hierarchy, and
 * saving it stores nothing.
 */
package org.fendavel.common.services.project.preferences;

import org.uberfire.preferences.shared.annotations.WorkbenchPreference;
import org.uberfire.preferences.shared.bean.BasePreference;

@WorkbenchPreference(identifier = "GeneralPreferences", bundleKey = "GeneralPreferences.Label")
public class GeneralPreferences implements BasePreference<GeneralPreferences> {

}
