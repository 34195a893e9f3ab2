// Stands in for the weather-maps SDK account permissions (com.lannebex.aeris.model.AerisPermissions):
// reply key "permissions" of the layers list; anything not reported is not allowed.
package com.lannebex.aeris.model;

public class AerisPermissions {

    public Permission lightning = new Permission();
    public Permission earthquakes = new Permission();
    public Permission fires = new Permission();
    public Permission stormcells = new Permission();
    public Permission stormreports = new Permission();

    public static class Permission {
        public boolean allow;
    }
}
