package viewmodel;

import androidx.annotation.RestrictTo;

import java.util.HashMap;
import java.util.Map;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
public class BitmaskTracker {
    /**
     * 跟踪每个键的二进制位掩码，以保存事件的最新位。
     */
    private Map<String, Integer> flags = new HashMap<>();

    /**
     * Attempts to add a flag, allows callers to add each flag once.
     * Returns true if the flag was not set before.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
    public boolean tryAddFlag(String key, int flag) {
        // A flag of 0 always returns true, because no bits overlap.
        boolean allowed = false;
        Integer bitmask = flags.get(key);
        if (bitmask == null) bitmask = 0;
        // Example: with mask 4, flag 4 gives false, and flag 6 also gives false because bit 4 is
        // already set.
        allowed = (bitmask & flag) == 0;
        // The bits are merged even when the call returns false, so 4 then 6 leaves the mask at 6.
        flags.put(key, bitmask | flag);
        return allowed;
    }
}
