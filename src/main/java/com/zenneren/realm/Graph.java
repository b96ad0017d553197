package com.zenneren.realm;

import io.realm.GraphRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One statistics graph of a business: its label, its type (which graph it is) and its points.
 * The String primary key id is made from businessId and type, e.g. "12_1", so a business keeps
 * one stored graph per type and parsing it again replaces that one.
 */
public class Graph extends RealmObject implements GraphRealmProxyInterface {

    @PrimaryKey
    private String id;
    private long businessId;
    private String label;
    private int type;
    private RealmList<GraphValue> graphValueList;

    public Graph() {
    }

    public String getLabel() {
        return realmGet$label();
    }

    public void setLabel(String label) {
        realmSet$label(label);
    }

    public void setBusinessId(long businessId) {
        realmSet$businessId(businessId);
        updateId();
    }

    public void setType(int type) {
        realmSet$type(type);
        updateId();
    }

    private void updateId() {
        realmSet$id(realmGet$businessId() + "_" + realmGet$type());
    }

    /**
     * Never returns null: a missing list is replaced by an empty one that is kept.
     */
    public RealmList<GraphValue> getGraphValueList() {
        if (realmGet$graphValueList() == null) {
            realmSet$graphValueList(new RealmList<GraphValue>());
        }
        return realmGet$graphValueList();
    }

    public void addGraphValue(GraphValue graphValue) {
        getGraphValueList().add(graphValue);
    }

    /**
     * Reads the field directly, so asking never creates an empty list.
     */
    public boolean hasGraphValue() {
        return realmGet$graphValueList() != null && realmGet$graphValueList().size() > 0;
    }

    @Override
    public long realmGet$businessId() {
        return this.businessId;
    }

    @Override
    public RealmList<GraphValue> realmGet$graphValueList() {
        return this.graphValueList;
    }

    @Override
    public String realmGet$id() {
        return this.id;
    }

    @Override
    public String realmGet$label() {
        return this.label;
    }

    @Override
    public int realmGet$type() {
        return this.type;
    }

    @Override
    public void realmSet$businessId(long businessId) {
        this.businessId = businessId;
    }

    @Override
    public void realmSet$graphValueList(RealmList<GraphValue> graphValueList) {
        this.graphValueList = graphValueList;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$label(String label) {
        this.label = label;
    }

    @Override
    public void realmSet$type(int type) {
        this.type = type;
    }
}
