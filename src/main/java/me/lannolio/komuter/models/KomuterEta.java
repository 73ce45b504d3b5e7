/*
 * Pairs an arrival timeslot with a departure timeslot as two public fields with no behaviour.
 */
package me.lannolio.komuter.models;

public class KomuterEta {

    public KomuterTimeslot arrivalTimeslot;
    public KomuterTimeslot departureTimeslot;
}
