package com.zenneren.fragment;

import com.zenneren.api.ApiConstants;

/**
 * The QR code scans graph of a business: GraphByClickFragment with graph/QRGraph.
 */
public class GraphByQRCodeFragment extends GraphByClickFragment {

    public GraphByQRCodeFragment() {
        graphMethod = ApiConstants.GRAPH_QRCODE_METHOD;
        graphType = ApiConstants.TYPE_QR_READER;
        countName = "QR Code Scans Count";
    }
}
