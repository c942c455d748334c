package com.garralin.landteam.platform.organization.res3.api.reso;

/**
 * Stand-in for the organization resource SDK's search (no criteria are used).
 */
public class OrganizationSearchReso {
}
