// Stand-in for the ironSource mediation SDK's Placement (com.ironsource.mediationsdk.model): the rewarded placement.
package com.ironsource.mediationsdk.model;

/**
 * Unlike the real Placement, this holds no reward name or amount.
 */
public class Placement {
}
