package com.pb.routing.internal.engine;

import com.pb.routing.exceptions.ErrorInfo;
import com.pb.routing.internal.engine.util.PathCost;

import java.util.List;

public interface MatrixResponse extends Response {

    /**
     * Gets the path costs.
     *
     * @return the path costs.
     */
    PathCost[][] getPathCosts();

    /**
     * This returns null until setWarnings is called.
     */
    List<ErrorInfo> getWarnings();

}
