package com.zenneren.fragment;

import com.zenneren.api.ApiConstants;

/**
 * The impressions graph of a business: GraphByClickFragment with graph/ImpressionGraph.
 */
public class GraphByImpressionFragment extends GraphByClickFragment {

    public GraphByImpressionFragment() {
        graphMethod = ApiConstants.GRAPH_IMPRESSION_METHOD;
        graphType = ApiConstants.TYPE_IMPRESSION;
        countName = "Impressions Count";
    }
}
