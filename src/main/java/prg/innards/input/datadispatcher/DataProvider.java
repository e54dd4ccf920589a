package prg.innards.input.datadispatcher;

/**
 * Base class to define data providers.
 *
 * @param <T> The type of data to be provided
 */
public abstract class DataProvider<T extends Data> {

    /**
     * Stays null unless a subclass sets it. The visualizer's getSimpleName() calls depend on it
     * being set.
     */
    protected Class       data_type        = null;
    /**
     * Number of times data was published
     */
    protected int         provide_counter;
    /**
     * Whether this provider is connected to it's other (corresponding) peers over a network (e.g. UDP).
     * If so, receiving data at application level has to ensure it doesn't re-send the received data, otherwise we may end
     * up in a permanent loop of re-sending data.
     */
    protected boolean     is_networked;
    /**
     * A unique identifier for this data provider.
     */
    protected String 	  unique_name;
    /**
     * Private and only set in the constructor; subclasses read it through getName().
     */
    private   String 	  name;
    /**
     * ID of the network module this provider is tied to.
     */
	protected byte   	  module_id;
    
	
    public DataProvider (String name) {
        this.name             =  name;
        this.provide_counter =  0;
        this.is_networked    =  false;
        // Calls an overridable method from the constructor. An override runs before the subclass's
        // own fields are initialized.
        setUniqueName(DataDispatcher.getDataDispatcher().instance_nr);
    }
    
    public byte getNetworkModuleID () {
    	return this.module_id;
    }
    
    /**
     * (Re)set this provider's unique name to <code>provider_name_data_dispatcher_instance_nr</code>
     * This is usually done on initialization, where the provider name is the name set on
     * construction (see {@link #DataProvider(String)}), and the instance nr. is that of the internally used DataDispatcher.
     * To customize this, simply override the one-int-param method and call the super method with the same parameter (to
     * keep the way which the unique name is defined invisible).
     * 
     * @param data_dispatcher_instance_nr The identifier of the instance of the internally used DataDispatcher.
     */
    protected void setUniqueName(int data_dispatcher_instance_nr) {
    	// Example: name "mouse" with dispatcher instance 2 gives "mouse_2".
    	this.unique_name = getName()+"_"+data_dispatcher_instance_nr;
    }
    
    /**
     * Get this provider's unique name. The default implementation is 
     * <code>provider_name_data_dispatcher_instance_nr</code>. See {@link #setUniqueName(int)}.
     * 
     * @return The unique name of this provider
     */
    public String getUniqueName() {
    	return this.unique_name;
    }
    
    /**
     * Get the name of the data provider, a 'simple' identifier which is not completely unique, but isn't meant to.
     * 
     * @return The name of this provider
     */
    public String getName() {
    	return this.name;
    }

    public Class getPublishDataClass () {
        return data_type;
    }

    public boolean isNetworked () {
        return is_networked;
    }

    public int getPublishCount() {
        return this.provide_counter;
    }

    /**
     * Publish the given data locally only.
     * To send data over the network, call either of the publishDataToNetwork() methods.
     * 
     * @param data The data to be dispatched
     */
    public void publishData (T data) {
    	// Local only: the multicast and single-target flags are false, and the target id 0 is
    	// ignored.
    	publishData(data, true, false, false, (byte) 0);
    }
    
    /**
     * Publish the given data <b>only over the network, not locally</b>, <b>only to the given target module</b>!
     * 
     * @param data The data to be dispatched
     * @param target_module_id The id of the target to send the data to
     */
    public void publishDataToNetwork (T data, byte target_module_id) {
    	// Not published locally; sent only to target_module_id.
    	publishData(data, false, false, true, target_module_id);
    }
    
    /**
     * Publish the given data <b>only over the network, not locally</b>, to <b>all</b> targets!
     * 
     * @param data The data to be dispatched
     */
    public void publishDataToNetwork (T data) {
    	// Multicast to all targets, so the byte 0 target id is not used.
    	publishData(data, false, true, false, (byte) 0);
    }
    
    /**
     * The "real" publishing method that delegates it to the DataDispatcher
     * 
     * @param data The data to be published
     * @param publish_locally Whether to publish the data to the local data handlers subscribed to this provider
     * @param publish_multicast Whether to publish the data to the network in a multicast fashion, i.e. to all the targets
     * @param publish_network_regular Whether to publish the data to a single target on the network
     * @param target_id If <code>publish_multicast == false && publish_network_regular == true</code>, this is the id of the target to publish to
     */
    private void publishData (T data, boolean publish_locally, boolean publish_multicast, boolean publish_network_regular, byte target_id) {
        // Every public publish variant comes through here, so the dispatcher receives all
        // publishes.
        DataDispatcher.getDataDispatcher().publishData(this, data, publish_locally, publish_multicast, publish_network_regular, target_id);
    }



}
