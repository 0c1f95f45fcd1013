package com.velnotra.saltlakecomiccon.fragments.dashboard;

/**
 * A fragment shown in the dashboard's content area. The dashboard tells it when the event's data
 * has been loaded and when the selected event has changed.
 */
public interface DashFragment
{
    public void dashboardActivityLoadedData();

    public void selectedEventChanged();
}
