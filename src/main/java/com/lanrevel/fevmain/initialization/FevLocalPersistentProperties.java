/*
 * Points the persistent-properties base class at the machine-wide file "localproperties.prop".
 * FevInstanceDirectory supplies its path, and no account or instance takes part.
 */
package com.lanrevel.fevmain.initialization;

import com.lanrevel.fevproperties.FevPersistentProperties;

public class FevLocalPersistentProperties extends FevPersistentProperties {

    protected String getFileName() {
        return "localproperties.prop";
    }

    protected String getPathName(String fileName) {
        return FevInstanceDirectory.getLocalPropertiesPathName(fileName);
    }


}
