/*
 * Contract for a state-and-city picker view with default setters.
 */
package com.mivanix.FeaturesZone.PageBuilder.Elements.Fiald.state;

import android.view.View;

public interface IStateView {
    View getView();

    void SetDefaultState(String value);

    void SetDefaultCity(String value);
}
