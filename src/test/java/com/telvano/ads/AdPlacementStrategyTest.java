/*
 * Checks the arithmetic of AdPlacementStrategy for a first ad at 3 and an interval of 6. It covers
 * which adjusted positions hold ads, their ad indexes, the mapping between original and adjusted
 * positions, and the ad counts of lists.
 */
package com.telvano.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class AdPlacementStrategyTest {

    // Ads at adjusted positions 3, 9, 15, 21...
    private final AdPlacementStrategy strategy = new AdPlacementStrategy(3, 6);

    @Test
    public void adPositionsAndIndexesFollowFirstPositionAndInterval() {
        for (int position = 0; position < 24; position++) {
            assertEquals("position " + position, position % 6 == 3, strategy.isAdPosition(position));
        }
        assertEquals(0, strategy.getAdIndex(3));
        assertEquals(1, strategy.getAdIndex(9));
        // The ad index counts the ads before the position: (21 - 3) / 6 = 3.
        assertEquals(3, strategy.getAdIndex(21));
    }

    @Test
    public void originalAndAdjustedPositionsAreInverseForNonAdPositions() {
        // Walks the adjusted positions and counts the non-ad ones to get the matching original
        // position, so adjusted 4 is original 3.
        int original = 0;
        for (int adjusted = 0; adjusted < 30; adjusted++) {
            if (!strategy.isAdPosition(adjusted)) {
                assertEquals(original, strategy.getOriginalPosition(adjusted));
                assertEquals(adjusted, strategy.getAdjustedPosition(original));
                original++;
            }
        }
    }

    @Test
    public void adCountsAndDecreasingAdPositionsOfAList() {
        assertEquals(Arrays.asList(9, 3), strategy.getDecreasingAdPositions(12));
        for (int original = 0; original < 30; original++) {
            // For 3 items the count is 0, since an ad at 3 would follow the last item. For 4 items
            // it is 1, giving 5 positions with the ad at 3.
            int adCount = strategy.getAdCountByOriginalItemCount(original);
            int adjusted = original + adCount;
            List<Integer> adPositions = new ArrayList<>();
            for (int position = adjusted - 1; position >= 0; position--) {
                if (strategy.isAdPosition(position)) {
                    adPositions.add(position);
                }
            }
            // Ads only between items, none after the last one.
            assertFalse(original > 0 && strategy.isAdPosition(adjusted - 1));
            assertEquals("items " + original, adPositions.size(), adCount);
            assertEquals(adCount, strategy.getAdCountByAdjustedItemCount(adjusted));
            // Compares the strategy's list with the one found by scanning down from the last
            // position.
            assertEquals(adPositions, strategy.getDecreasingAdPositions(adjusted));
        }
    }
}
