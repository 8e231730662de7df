package com.apptimize;

import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public interface Node {

    public abstract JSONObject toJson();

    public abstract List<PropertyMap> getEntries();

    public abstract void collect(boolean onlyLeaves, Set<Node> result);

    public abstract Result getResult();

    public abstract void collectAll(Set<Node> result);
}
