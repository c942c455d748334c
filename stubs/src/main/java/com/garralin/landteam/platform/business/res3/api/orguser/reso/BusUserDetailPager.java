package com.garralin.landteam.platform.business.res3.api.orguser.reso;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Stand-in for the business resource SDK's page of user-organization rows, with the total of all pages.
 */
@Data
@AllArgsConstructor
public class BusUserDetailPager {

    private List<BusUserDetailReso> list;

    private long total;
}
