// Stand-in for the Tornetra ad-mediation SDK's common module (vendor, not in the tree, not served): one loadable ad unit.
package com.tornetra.common.interfacz;

import com.tornetra.common.bean.TAdRequestBody;

public interface Iad {
    void setRequestBody(TAdRequestBody requestBody);

    TAdRequestBody getRequestBody();
}
