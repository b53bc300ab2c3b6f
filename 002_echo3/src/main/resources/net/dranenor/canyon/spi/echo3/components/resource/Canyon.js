/**
 * Namespace of this project's client code, shared by all of its client components.
 */
Canyon = {

    /**
     * Namespace of the synchronization peers.
     */
    Sync: { }
};
