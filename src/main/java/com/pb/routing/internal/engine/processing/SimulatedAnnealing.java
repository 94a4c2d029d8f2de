package com.pb.routing.internal.engine.processing;

import java.security.SecureRandom;
import java.util.List;

/**
 * Reorders intermediate stops to lower total cost by randomly reversing segments; the first and
 * last stops stay fixed.
 */
final class SimulatedAnnealing
{
    private static long DEFAULT_SEED = 17;

    /**
     * Static and reseeded with a fixed value per instance, so runs repeat for the same input, but
     * concurrent instances share one generator.
     */
    private static SecureRandom m_random = new SecureRandom();
    private static final double INITIAL_TEMP = 250.0;
    private static final double MULTIPLIER = 0.9;
    private static final double FREEZING_POINT = 0.01;
    private static final int MAX_ATTEMPTS = 1000;
    private static final int MAX_CHANGES = 100;
    private static final int REBOILS = 2;
    /**
     * Paired with nextInt(32769)+1, so exponent in allowable() lies in (ln(1/32769), 0].
     */
    private static final double LOG_MAX_RAND = Math.log(32769.0);

    private IndexAlgorithmCost[][] m_travelMatrix = null;
    private IndexAlgorithmCost[][] m_visitOrder = null;
    private int[] m_lengthArray = null;
    private int m_nVisits = 0;
    private long m_currentCost = Integer.MAX_VALUE;
    private long m_bestCost = Integer.MAX_VALUE;

    private double m_freezingPoint = FREEZING_POINT;
    private int m_maxAttempts = MAX_ATTEMPTS;
    private int m_maxChanges = MAX_CHANGES;

    /**
     * Constructor
     */
    SimulatedAnnealing(List costs)
    {
        m_random.setSeed(DEFAULT_SEED);

        // One more stop than entries in costs; buildMatrix must produce a matrix covering that
        // many indices.
        m_nVisits = costs.size() + 1;

        m_travelMatrix = IndexAlgorithmCost.buildMatrix(costs);

        m_visitOrder = new IndexAlgorithmCost[REBOILS][m_nVisits];

    }

    /**
     * Run simulated annealing
     * 
     * @param stability
     *            0 to 1 value; the freezing point is this fraction of the
     *            initial temperature, so higher values mean fewer iterations
     * @return array of optimal order
     */
    public int[] Anneal(float stability)
    {
        // Stability 0.001 stops cooling at 0.25; each step multiplies by 0.9, about 66 steps down
        // from 250.
        m_freezingPoint = INITIAL_TEMP * stability;
        m_maxAttempts = m_nVisits * 100;
        m_maxChanges = m_nVisits * 10;
        if (m_travelMatrix == null)
        {
            return null;
        }

        if (m_visitOrder == null)
        {
            return null;
        }

        // make the costs matrix cumalitive
        // since it's used for SA
        for (int i = 0; i < REBOILS; i++)
        {
            // Each row starts as the identity order 0..n-1 with cumulative costs, e.g. legs 5 and
            // 7 give costs 0, 5, 12.
            m_visitOrder[i][0] = new IndexAlgorithmCost(0, 0);
            for (int j = 1; j < m_nVisits; j++)
            {
                m_visitOrder[i][j] = new IndexAlgorithmCost(j, m_visitOrder[i][j - 1].getCost() + m_travelMatrix
                        [j - 1][j].getCost());
            }
        }

        // With fewer than four stops there is at most one interior stop to reorder, so the
        // identity order is kept.
        if (m_nVisits < 4)
        {
            m_bestCost = m_visitOrder[REBOILS - 1][m_nVisits - 1].getCost();
        }
        else
        {
            if (initLengthArray())
            {
                anneal();
                // Recomputes cumulative costs over the interior of the kept best order after
                // annealing.
                this.reviseTravelTimes(this.m_visitOrder[REBOILS - 1], 1, this.m_nVisits - 2);

                m_lengthArray = null;
            }
            else
            {
                return null;
            }
        }

        int[] visitOrder = createPath(this.m_visitOrder[REBOILS - 1]);

        // Both tables are cleared, so a second Anneal call on the same instance returns null.
        m_travelMatrix = null;
        m_visitOrder = null;

        return visitOrder;
    }

    /**
     * Initialize the length array
     * 
     * @return true if successful
     */
    private boolean initLengthArray()
    {
        int max_length = m_nVisits - 2;

        // Holds max_length*(max_length-1)/2 entries; for 6 visits max_length is 4, giving 6
        // entries: 2,2,2,3,3,4.
        int num_lengths = max_length * (max_length - 1) / 2;

        m_lengthArray = new int[num_lengths];
        int k = 0;
        for (int i = 1; i < max_length; i++)
        {
            for (int j = i; j < max_length; j++)
            {
                // Segment length i+1 appears max_length-i times, so shorter reversals are drawn
                // more often.
                m_lengthArray[k++] = i + 1;
            }
        }

        return true;
    }

    /**
     * Performs the simulated annealing
     */
    private void anneal()
    {
        this.m_currentCost = this.m_bestCost = this.m_visitOrder[0][this.m_nVisits - 1]
                .getCost();

        for (int i = 0; i < REBOILS; i++)
        {
            int num_changes = 0;

            for (double temp = INITIAL_TEMP; temp > m_freezingPoint; temp *= MULTIPLIER)
            {
                num_changes = 0;

                for (int j = 0; j < m_maxAttempts && num_changes < m_maxChanges; j++)
                {
                    if (thermalize(temp))
                    {
                        num_changes++;
                    }
                }
            }

        }
    }

    /**
     * Randomly select travel array and get random travel range
     * 
     * @param temp
     * @return true if the array is revised
     */
    private boolean thermalize(double temp)
    {
        boolean changed = false;

        int max_length = m_nVisits - 2;
        int range = this.randLength();
        // Chooses first so that last stays at most n-2, which keeps stop 0 and stop n-1 fixed.
        int first = m_random.nextInt(max_length - range + 1) + 1;
        int last = first + range - 1;

        long delta = costReverse(m_visitOrder[0], first, last);

        // A new best is copied into the last row, which is the one returned; row 0 keeps
        // searching.
        if (m_currentCost + delta < m_bestCost)
        {
            m_currentCost = m_bestCost = m_currentCost + delta;

            reverse(m_visitOrder[0], first, last);

            duplicateRows();

            changed = true;
        }
        else if (delta < 0 || allowable(delta, temp))
        {
            changed = true;

            m_currentCost += delta;

            reverse(m_visitOrder[0], first, last);

        }

        return changed;
    }

    /**
     * Find random range to change
     * 
     * @return the range
     */
    private int randLength()
    {
        return m_lengthArray[m_random.nextInt(m_lengthArray.length)];
    }

    /**
     * fix the cost calculations for the travel matrix
     * 
     * @param visitArray
     * @param first
     * @param last
     */
    private void reviseTravelTimes(IndexAlgorithmCost[] visitArray, int first, int last)
    {
        // Only costs from first up to last+1 are rebuilt; later stops shift by the same delta.
        int lastCost = visitArray[last + 1].getCost();
        
        for (int i = first - 1; i <= last; i++)
        {
            visitArray[i + 1].setCost(visitArray[i].getCost() + m_travelMatrix[visitArray[i].getIndex()][visitArray[i + 1].getIndex()].getCost());
        }
        
        int delta = visitArray[last + 1].getCost() - lastCost;
        
        for (int i = last + 2; i < visitArray.length; i++)
        {
            visitArray[i].setCost(visitArray[i].getCost() + delta);
        }
    }

    /**
     * Work out the change in cost if you reverse.
     * NB: reversal goes 1 more than last and 1 less
     * than first to add cost on either side of range
     * NB: v is considered to already be cumulative
     * 
     * @param v
     * @param first
     * @param last
     * @return the change in cost
     */
    private long costReverse(IndexAlgorithmCost[] v, int first, int last)
    {
        long cost = 0;
        int ip = v[first - 1].getIndex();

        for (int i = last; i >= first; i--)
        {
            cost += m_travelMatrix[ip][v[i].getIndex()].getCost();
            ip = v[i].getIndex();
        }
        cost += m_travelMatrix[ip][v[last + 1].getIndex()].getCost();

        // Result is the new segment cost including both boundary legs minus the old span cost,
        // read from cumulative entries.
        return cost - (v[last + 1].getCost() - v[first - 1].getCost());
    }

    /**
     * Determine if the change is allowable
     * 
     * @param change
     * @param temp
     * @return true if the change is allowable
     */
    private boolean allowable(double change, double temp)
    {
        double exponent = Math.log((double) (m_random.nextInt(32769) + 1)) - LOG_MAX_RAND;

        return ((-change) > (temp * exponent));
    }

    /**
     * Reverse the order of travel
     * 
     * @param v
     * @param first
     * @param last
     */
    private void reverse(IndexAlgorithmCost[] v, int first, int last)
    {
        int upper, lower;

        lower = first;
        // Saved before swapping so the change at last+1 can be passed on to all later cumulative
        // costs.
        int last_time = v[last + 1].getCost();
        
        for (upper = last; upper > lower; upper--, lower++)
        {
            int ilower = v[lower].getIndex();
            v[lower].setIndex(v[upper].getIndex());
            v[upper].setIndex(ilower);
        }

        for (lower = first; lower <= last + 1; lower++)
        {
            v[lower].setCost(v[lower - 1].getCost() + m_travelMatrix[v[lower - 1].getIndex()][v[lower].getIndex()].getCost()) ;
        }
        
        int delta = v[last + 1].getCost() - last_time;
        
        for (; lower < m_nVisits; lower++)
        {
            v[lower].setCost(v[lower].getCost() + delta);
        }

    }

    /**
     * Create a path from the best path
     * 
     * @param bestPath
     * @return the visit order
     */
    private int[] createPath(IndexAlgorithmCost[] bestPath)
    {
        int[] visitOrder = new int[bestPath.length - 2];

        // Now create the return values...
        for (int i = 1; i < bestPath.length - 1; i++)
        {
            // Drops the fixed first and last stops and shifts down one, so the result indexes the
            // interior stops from zero.
            visitOrder[i - 1] = bestPath[i].getIndex() - 1;
        }

        return visitOrder;
    }

    /**
     * Duplicate the rows
     */
    private void duplicateRows()
    {
        for (int i = 1; i < this.m_nVisits; i++)
        {
            // Copies objects so later in-place reversals on row 0 do not alter the saved best
            // order.
            m_visitOrder[REBOILS - 1][i] = new IndexAlgorithmCost(m_visitOrder[0][i]);
        }

    }
}
