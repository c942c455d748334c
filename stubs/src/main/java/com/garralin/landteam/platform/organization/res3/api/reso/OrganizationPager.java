package com.garralin.landteam.platform.organization.res3.api.reso;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Stand-in for the organization resource SDK's page of organizations.
 */
@Data
@AllArgsConstructor
public class OrganizationPager {

    private List<OrganizationReso> list;
}
