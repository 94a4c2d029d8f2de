package com.pb.routing.internal.engine.processing;

import com.pb.routing.engine.exceptions.DataAccessException;
import com.pb.routing.engine.exceptions.InvalidInputException;
import com.pb.routing.engine.exceptions.UpdatesException;
import com.pb.routing.enums.HistoricSpeedBucket;
import com.pb.routing.internal.engine.DataManager;
import com.pb.routing.internal.engine.PersistentUpdatesQuery;
import com.pb.routing.internal.engine.PersistentUpdatesResponseImpl;
import com.pb.routing.internal.engine.network.update.ModifiableNetworkUpdates;
import com.pb.routing.internal.engine.network.update.NetworkUpdatesImpl;
import com.pb.routing.internal.engine.network.update.UpdatesProcessor;

/**
 * Internal processor that overlays persistent updates.
 */
final class PersistentUpdatesProcessor
{
    /** Reference to instance of datamanager. */
    private DataManager m_manager;

    /** Simple level constructor. */
    public PersistentUpdatesProcessor(DataManager manager)
    {
        m_manager = manager;
    }

    /**
     * Process the persistent updates.
     * <p><b>This method is not synchronized! So make sure it's not
     * called from multiple threads.</b>
     * @param query Query containing the updates and an indicator whether the updates
     * are from the mi traffic system or these are user updates.
     * @return Response object
     * @throws DataAccessException for problems loading the network data
     * @throws UpdatesException
     * @throws InvalidInputException for bad input
     */
    public PersistentUpdatesResponseImpl process(PersistentUpdatesQuery query)
    throws DataAccessException, UpdatesException, InvalidInputException
    {
        // Traffic updates and user updates are stored separately, but both are merged against the
        // persistent updates.
        if (query.getFromMiTraffic())
        {
            ModifiableNetworkUpdates miTrafficUpdates =
                    m_manager.getMiTrafficUpdatesCopy();
            // A null update list clears that set completely and replaces it with an empty update
            // object.
            if (query.getUpdates() == null)
            {
                miTrafficUpdates = new NetworkUpdatesImpl();
            }
            else
            {
                UpdatesProcessor updatesProcessor = new UpdatesProcessor(m_manager);
                // Updates are applied to a copy, and the manager's stored set is replaced only
                // after processing succeeds, so a failure leaves the old set in place.
                updatesProcessor.processUpdates(miTrafficUpdates, query.getUpdates(), m_manager.getPersistentUpdates(), true, HistoricSpeedBucket.NONE);
            }
            m_manager.setMiTrafficUpdates(miTrafficUpdates);
        }
        else
        {
            ModifiableNetworkUpdates persistentUpdates =
                    m_manager.getPersistentUpdatesCopy();
            if (query.getUpdates() == null)
            {
                persistentUpdates = new NetworkUpdatesImpl();
            }
            else
            {
                UpdatesProcessor updatesProcessor = new UpdatesProcessor(m_manager);
                updatesProcessor.processUpdates(persistentUpdates, query.getUpdates(), m_manager.getPersistentUpdates(), true, HistoricSpeedBucket.NONE);
            }
            m_manager.setPersistentUpdates(persistentUpdates);
        }

        return new PersistentUpdatesResponseImpl();
    }
}
