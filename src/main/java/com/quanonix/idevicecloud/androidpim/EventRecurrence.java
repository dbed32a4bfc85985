package com.quanonix.idevicecloud.androidpim;

/**
 * A recurrence rule (RRULE) of the calendar writers: the PIM layer's EventRecurrence, under the
 * name this package's G2Calendar uses.
 */
public class EventRecurrence extends com.galmezo.pim.EventRecurrence {
}
