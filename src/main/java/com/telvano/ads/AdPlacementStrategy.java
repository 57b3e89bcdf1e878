package com.telvano.ads;

import java.util.ArrayList;
import java.util.List;

public class AdPlacementStrategy {

    private final int firstAdPosition;
    private final int adRepeatInterval;

    public AdPlacementStrategy(int firstAdPosition, int adRepeatInterval) {
        this.firstAdPosition = firstAdPosition;
        this.adRepeatInterval = adRepeatInterval;
    }

    boolean isAdPosition(int position) {
        return (position - firstAdPosition) % adRepeatInterval == 0;
    }

    int getAdCountByOriginalItemCount(int originalItemCount) {
        int adCount = 0;
        for (int adPosition = firstAdPosition; adPosition < originalItemCount + adCount; adPosition += adRepeatInterval, adCount++);
        return adCount;
    }

    int getAdCountByAdjustedItemCount(int adjustedItemCount) {
        int kthAdPosition = getLastAdPosition(adjustedItemCount);
        int k = 0;
        for (int adPosition = kthAdPosition; adPosition >= firstAdPosition; adPosition -= adRepeatInterval, k++);
        return k;
    }

    /**
     * Returns the zero based ad's index in the sequence of all ads, given its adjusted position in the list.
     * @param adjustedPosition the position in the list where the ad is displayed.
     * @return the ad's index in the sequence of all ads, starting with zero for the first ad.
     */
    int getAdIndex(int adjustedPosition) {
        return (adjustedPosition - firstAdPosition) / adRepeatInterval;
    }

    int getOriginalPosition(int adjustedPosition) {
        return adjustedPosition - getAdCountByAdjustedItemCount(adjustedPosition);
    }

    int getAdjustedPosition(int originalPosition) {
        return originalPosition + getAdCountByOriginalItemCount(originalPosition + 1);
    }

    Iterable<Integer> getDecreasingAdPositions(int adjustedItemCount) {
        List<Integer> adPositions = new ArrayList<>(getAdCountByOriginalItemCount(adjustedItemCount));
        for (int adPosition = getLastAdPosition(adjustedItemCount); adPosition >= 0; adPosition -= adRepeatInterval) {
            adPositions.add(adPosition);
        }
        return adPositions;
    }

    int getLastAdPosition(int adjustedItemCount) {
        int lastItemPosition = adjustedItemCount - 1;
        if (lastItemPosition < firstAdPosition) {
            return -1;
        }
        return lastItemPosition - ((lastItemPosition - firstAdPosition) % adRepeatInterval);
    }

}
