package com.mivanix.FeaturesZone.CityState;

/**
 * A city and state picker that this build never creates (the screens' cview stays null): only the
 * members that their code names.
 */
public class CityStateView {
    private Place state, city;

    public Place getSelectedState() {
        return state;
    }

    public Place getSelectedCity() {
        return city;
    }

    public static class Place {
        public String code, name;
    }
}
