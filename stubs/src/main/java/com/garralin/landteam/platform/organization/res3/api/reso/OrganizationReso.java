package com.garralin.landteam.platform.organization.res3.api.reso;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Stand-in for the organization resource SDK's organization: its parent (none for a root), path of names,
 * order and level (0 for a root).
 */
@Data
@AllArgsConstructor
public class OrganizationReso {

    private String orgId;

    private String orgName;

    private String orgPid;

    private String path;

    private Integer seq;

    private Integer level;
}
