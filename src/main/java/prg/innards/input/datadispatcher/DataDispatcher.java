/*
 * Routes Data objects from providers to subscribed handlers in this process and, if asked, over
 * IRCP/UDP to and from other processes. Providers are indexed by class and by name and unique
 * name. Handlers subscribe either to a Data class or to a provider name, and each handler is
 * wrapped in one DataHandlerEntity that counts its deliveries. Publishing either dispatches at
 * once or is queued and drained on the next update() from the launcher. Outgoing packets carry the
 * instance number, the provider name and the serialized object, and incoming packets are read back
 * in that order and published through a provider created for each remote sender.
 */
package prg.innards.input.datadispatcher;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import prg.innards.appcore.Launcher;
import prg.innards.appcore.iUpdateable;
import prg.innards.network.ircp.IRCPSender;
import prg.innards.network.ircp.IRCPUDPManager;
import prg.innards.network.ircp.IRCPUDPReceiver;
import prg.innards.network.ircp.IRCPUDPUtils;
import prg.innards.network.ircp.SafePacketHandler;
import prg.innards.util.SerializationUtils;
import prg.innards.util.log.Log;

public class DataDispatcher implements iUpdateable {

	/**
	 * One entity per handler, shared by its type and provider-name subscriptions, so
	 * handle_counter sums deliveries from both routes.
	 */
	protected HashMap<DataHandler, DataHandlerEntity> handler_ents_by_handler;
    /**
     * Handlers subscribed by Data class; a class maps to exact-class subscribers only, since
     * publishing looks up data.getClass().
     */
    protected HashMap<Class, ArrayList<DataHandlerEntity>> handler_ents_by_type;
    /**
     * Handlers subscribed to every provider carrying a given name, whatever its unique name.
     */
    protected HashMap<String, ArrayList<DataHandlerEntity>> handler_ents_by_provider_name;
    /**
     * Outer key is the provider name, inner key its unique name, so several providers may share a
     * name as long as their unique names differ.
     */
    protected HashMap<String, HashMap<String, DataProvider>> provider_list_by_name;
	/**
	 * Providers created for remote senders, kept so that each sender reuses one provider instead
	 * of registering a new one per packet.
	 */
	protected HashMap<String, DataProvider> network_providers_by_unique_name;
	protected HashMap<Class, ArrayList<DataProvider>> provider_by_type = new HashMap<Class, ArrayList<DataProvider>>();


	/**
	 * Queue filled by publishData when not publishing immediately; update() swaps it with
	 * messages_to_publish_other before draining.
	 */
	protected ArrayList<MessageToSend> messages_to_publish;
	protected ArrayList<MessageToSend> messages_to_publish_other;
	protected boolean should_publish_immediately;

	private static DataDispatcher instance = null;

	/**
	 * Set by any call to acceptDataFromNetwork, which stops the first update() from turning
	 * network listening on by default.
	 */
	private boolean has_set_network_preference;
	private DataDispatcherMulticastPacketHandler network_multicast_ph;
	private DataDispatcherRegularPacketHandler network_regular_ph;
	/**
	 * Gate checked by every incoming packet; the packet handlers stay installed once added, so
	 * this flag is what switches listening off.
	 */
	private boolean listen_to_network;

	/**
	 * Random value in [0, Integer.MAX_VALUE) written into every outgoing packet, letting this
	 * dispatcher drop its own multicast packets when they come back.
	 */
	protected int instance_nr;

    protected DataDispatcher(){
        handler_ents_by_type = new HashMap<Class,ArrayList<DataHandlerEntity>>();
        handler_ents_by_provider_name = new HashMap<String, ArrayList<DataHandlerEntity>>();
        handler_ents_by_handler = new HashMap<DataHandler,DataHandlerEntity>();
        provider_by_type = new HashMap<Class, ArrayList<DataProvider>>();
        provider_list_by_name = new HashMap<String, HashMap<String, DataProvider>>();
		network_providers_by_unique_name = new HashMap<String, DataProvider>();
		network_multicast_ph = null;
		network_regular_ph = null;
		listen_to_network = false;
		should_publish_immediately = false;
		messages_to_publish = new ArrayList<MessageToSend>();
		messages_to_publish_other = new ArrayList<MessageToSend>();
		instance_nr = (int) (Math.random() * Integer.MAX_VALUE);
		has_set_network_preference = false;

		DataDispatcherVisualizer.createAndAddToMenu();
    }

	/**
	 * If this is true, data is sent immediately when someone publishes. Otherwise, published data is queued
	 * and sent in a batch on the next update.
	 * @param publish_immediately whether published data should be sent right away
	 */
	public void shouldPublishImmediately(boolean publish_immediately){
		this.should_publish_immediately = publish_immediately;
	}

	/**
	 * The first update() only does setup and publishes nothing; queued messages wait until the
	 * second call.
	 */
	private boolean first_update = true;
	public void update(){
		if(first_update){
			// Drops the launcher's current registration and registers this dispatcher again before
			// any network setup.
			Launcher.getLauncher().deregisterCurrentUpdateable();
			Launcher.getLauncher().registerUpdateable(this);

			// Listening is turned on by default only if a manager exists and nobody has called
			// acceptDataFromNetwork yet.
			if(IRCPUDPManager.getInstance() != null){
				if(has_set_network_preference == false){
					Log.println("DataDispatcher: is listening to packets from the network by default", "datadispatcher");
					acceptDataFromNetwork(true, true);
				}
			}else{
				Log.println("DataDispatcher: is not listening the network because no IRCPUDPManager has been created", "datadispatcher");
			}
			first_update = false;
			return;
		}

		// Swapping the lists before the loop means data published by handlers during the drain is
		// queued in the fresh list for the next update, instead of being added to the list being
		// iterated.
		ArrayList<MessageToSend> temp = messages_to_publish;
		messages_to_publish = messages_to_publish_other;
		for(MessageToSend messageToSend : temp){
			publishDataImmediately(messageToSend.provider, messageToSend.data, messageToSend.publish_local, messageToSend.publish_multicast, messageToSend.publish_network_regular, messageToSend.target_id);
		}
		// The drained list becomes the spare and is emptied for the next swap.
		messages_to_publish_other = temp;
		messages_to_publish_other.clear();
	}


	/**
	 * Checks the provider by value among all providers sharing its name. As a side effect it
	 * creates an empty map for an unknown name, which removeDataProvider relies on.
	 */
	private boolean providerRegistered(DataProvider provider){
		HashMap<String, DataProvider> map = provider_list_by_name.get(provider.getName());
		if(map == null){
			map = new HashMap<String, DataProvider>();
			provider_list_by_name.put(provider.getName(), map);
		}
		return map.containsValue(provider);
    }

    /**
     * Returns false and keeps the existing entry when the unique name is already taken under that
     * name; the first provider registered under a unique name wins.
     */
    private boolean addProvider(DataProvider provider){
    	HashMap<String, DataProvider> map = provider_list_by_name.get(provider.getName());
		if(map == null){
			map = new HashMap<String, DataProvider>();
			provider_list_by_name.put(provider.getName(), map);
		}
        if(map.containsKey(provider.getUniqueName())){
            return false;
        }else{
            map.put(provider.getUniqueName(), provider);
        }
        return true;
    }

    /**
     * Returns 0 both for an unknown handler and for a subscribed handler that has not received
     * anything yet.
     */
    public int getHandleCounter(DataHandler handler) {
        DataHandlerEntity ent = handler_ents_by_handler.get(handler);
        if(ent == null){
            Log.println("DataDispatcher: Am being asked for handle_counter for handler \"" +handler.getClass()+ "\" but that handler isn't registered to receive any data", "datadispatcher");
            return 0;
        }else{
            return ent.handle_counter;
        }
    }

	/**
	 * Tells the DataDispatcher to start listening for published Data from the network, which will then be routed internally.
	 * The sender of the data from the network will be registered using its provider name and instance number.
	 * Any DataProviders that this creates will be "networked" providers.
	 * @param multicast DataDispatcher from the network that are sent via multicast via. IRCP/UDP
	 * @param regular DataDispatcher from the network that are sent to you in some other way via. IRCP/UDP
	 * @return false if no IRCPUDPManager exists and no listening was requested, true otherwise
	 */
	public boolean acceptDataFromNetwork(boolean multicast, boolean regular){
		// Recorded before any check, so even a failing or disabling call stops update() from
		// applying the default.
		has_set_network_preference = true;
		if(IRCPUDPManager.getInstance() == null){
			// Asking for any kind of listening without a manager is an error;
			// acceptDataFromNetwork(false, false) without a manager just returns false.
			if(multicast || regular) throw new RuntimeException("DataDispatcher: Am being told to listen to data from the network but no IRCPUDPManager has been initialized");
			listen_to_network = false;
			return false;
		}
		// Handlers are created at most once each and never removed here. For example (true, false)
		// adds the multicast handler and keeps listen_to_network true. (false, false) sets it
		// false, which silences both handlers.
		if(multicast){
			if(network_multicast_ph == null){
				IRCPUDPManager.addPacketHandler(network_multicast_ph = new DataDispatcherMulticastPacketHandler());
			}
			listen_to_network = true;
		}
		if(regular){
			if(network_regular_ph == null){
				IRCPUDPManager.addPacketHandler(network_regular_ph = new DataDispatcherRegularPacketHandler());
			}
			listen_to_network = true;
		}else if(!multicast){
			listen_to_network = false;
		}
		return true;
	}
    


    /**
     * Lazily creates the single dispatcher and registers it with the launcher, so its update()
     * runs from then on.
     */
    public static DataDispatcher getDataDispatcher(){
        if(instance == null){
            instance = new DataDispatcher();
			Launcher.getLauncher().registerUpdateable(instance);
        }
        return instance;
    }

	
	/**
	 * Entry point for publishing: dispatches now or queues a snapshot of the arguments for the
	 * next update, depending on shouldPublishImmediately.
	 */
	protected void publishData(DataProvider provider, Data data, boolean publish_locally, boolean publish_multicast, boolean publish_network_regular, byte target_id) {
		if(should_publish_immediately)
			publishDataImmediately(provider, data, publish_locally, publish_multicast, publish_network_regular, target_id);
		else
			messages_to_publish.add(new MessageToSend(data, provider, publish_locally, publish_multicast, publish_network_regular, target_id));
	}
	
	
	private void publishDataImmediately(DataProvider provider, Data data, boolean publish_locally, boolean publish_to_multicast, boolean publish_to_network_regular, byte target_id){
		// Data from a provider that was never registered, or was removed, is dropped with a log
		// line.
		if(!providerRegistered(provider)){
			Log.println("DataDispatcher: Provider \""+provider.getName()+"\" is trying to provide data of type \""+data.getClass().getSimpleName()+"\" but it has never been registered to provide any data, skipping", "datadispatcher");
			return;
		}
		// Requires the exact registered class, so an instance of a subclass of the provider's type
		// is rejected too.
		if(provider.data_type.equals(data.getClass()) == false){
			Log.println("DataDispatcher: Provider \""+provider.getName()+"\" is trying to provide data of type \""+data.getClass().getSimpleName()+"\" but was registered to provide data of type \""+provider.data_type+"\", skipping", "datadispatcher");
			return;
		}

		// Counted once per accepted publish, whether or not any handler or sender receives it.
		provider.provide_counter++;

		if(publish_locally){
			ArrayList<DataHandlerEntity> handlers = handler_ents_by_type.get(data.getClass());
			if(handlers != null){
				for(DataHandlerEntity dataHandlerEntity : handlers){
					dataHandlerEntity.data_handler.handleData(data, provider);
					++dataHandlerEntity.handle_counter;
				}
			}
			
			// Provider-name subscribers come second, and any entity already reached through the
			// type list is skipped, so a handler subscribed both ways gets each item once.
			ArrayList<DataHandlerEntity> exclusive_handlers = handler_ents_by_provider_name.get(provider.getName());
			if(exclusive_handlers != null){
				for(DataHandlerEntity dataHandlerEntity : exclusive_handlers){
					//only send it to this handler if it hasn't already been sent to it
					if(handlers == null || handlers.contains(dataHandlerEntity) == false){
						dataHandlerEntity.data_handler.handleData(data, provider);
						++dataHandlerEntity.handle_counter;
					}
				}
			}
		}
		
		
		if(publish_to_multicast){
			// Multicast goes to the sender for the same id the multicast packet handler is built
			// with.
			IRCPSender sender = IRCPUDPManager.getSenderForID((byte) -56);
			if(sender != null){
				// The sub-packet type values match those both packet handlers below are
				// constructed with, so other dispatchers pick these packets up.
				sender.startSubPacket((byte) -111, (byte) 1);
                sender.write(instance_nr); // put my instance nr in the packet so that I can detect myself coming back from the network
				sender.write(provider.getName());
				// The write order, instance number then provider name then serialized object, must
				// match the read order in genericNetworkSafeHandle.
				SerializationUtils.serializeObject(data, sender.getWriteBuffer());
				sender.finishSubPacket();
				sender.finishPacketAndSend();
			}else{
				Log.println("DataDispatcher: Trying to publish data over multicast of name \""+data.getName()+"<"+data.getClass().getSimpleName()+">\" from provider \""+provider.getName()+"\" to the network but can't find a sender", "datadispatcher");
			}
		}
		if(publish_to_network_regular){
			// Regular sends go only to the module chosen by target_id; a missing sender is logged,
			// not thrown.
			IRCPSender sender = IRCPUDPManager.getSenderForID(target_id);
			if(sender != null){
				sender.startSubPacket((byte) -111, (byte) 1);
				sender.write(instance_nr);
				sender.write(provider.getName());
				SerializationUtils.serializeObject(data, sender.getWriteBuffer());
				sender.finishSubPacket();
				sender.finishPacketAndSend();
			}else{
				// target_id is masked to print as unsigned, e.g. (byte) -1 logs as 255.
				Log.println("DataDispatcher: Trying to publish data to network of name \"" + data.getName() + "<" + data.getClass().getSimpleName() + ">\" from provider \""+provider.getName()+"\" to the network but can't find a sender for id: "+(255 & target_id), "datadispatcher");
			}
		}

	}

    /**
     * Registers a provider under its class and under its name/unique name. The class is fixed on
     * the first registration; a later call with another class is refused.
     */
    public void registerDataProvider(DataProvider provider, Class data_class){
        try{
            // asSubclass throws ClassCastException when data_class does not extend Data, which is
            // turned into a log line and a skip.
            data_class.asSubclass(Data.class);
        } catch (ClassCastException e) {
        	Log.println("DataDispatcher: Provider \""+provider.getName()+"\" is asking to be registered to provide data of class \""+data_class.getSimpleName()+"\" which is not a sub-type \"Data\", skipping", "datadispatcher");
			return;
		}
        
        if(provider.data_type == null){
            provider.data_type = data_class;
        }else{
            if(provider.data_type != data_class){
                Log.println("DataDispatcher: Provider \""+provider.getName()+"\" is asking to be added for the second time with a different data type, skipping", "datadispatcher");
                return;
            }
        }
        
        ArrayList<DataProvider> type_providers = provider_by_type.get(data_class);
        if(type_providers == null){
            type_providers = new ArrayList<DataProvider>();
            provider_by_type.put(data_class, type_providers);
        }
        // A repeated registration with the same class is not added twice to the type list, but
        // still reaches addProvider, which logs the duplicate.
        if(!type_providers.contains(provider)){
            type_providers.add(provider);
        }

        if(!addProvider(provider)){
            Log.println("DataDispatcher: Provider \""+provider.getName()+"\" was asked to be registered a second time, skipping", "datadispatcher");
        }
    }
    
    public void removeDataProvider(DataProvider provider){
        // Unregistered providers are only logged and the removal still runs; this call also
        // guarantees the map fetched at the end exists.
        if(!providerRegistered(provider)){
            Log.println("DataDispatcher: Provider \""+provider.getName()+"\" is being unregistered but it isn't registered to provide data", "datadispatcher");
        }
        ArrayList<DataProvider> list = provider_by_type.get(provider.data_type);
        if(list != null && list.contains(provider)){
            list.remove(provider);
        }else{
        	Log.println("DataDispatcher: Provider \""+provider.getName()+"\" is being unregistered but it isn't registered to provide data", "datadispatcher");
        }
        // Removes by unique name, so the entry goes even if it is a different provider object
        // sharing that unique name.
        provider_list_by_name.get(provider.getName()).remove(provider.getUniqueName());
    }

    /**
     * Subscribes a handler to every exact-class publish of data_class. Unlike
     * registerDataProvider, a non-Data class throws here instead of being skipped.
     */
    public void subscribeDataHandler(DataHandler handler, Class data_class){
    	try{
    		data_class.asSubclass(Data.class);
    	}catch(ClassCastException e){
    		throw new RuntimeException("DataDispatcher: Cannot subscribe a handler to a data type of \""+data_class.getSimpleName()+"\" because it is not a subclass of \"Data\"");
    	}
    	ArrayList<DataProvider> providers = provider_by_type.get(data_class);
    	// Subscribing before any provider exists is allowed; it is only logged.
    	if(providers == null){
    		Log.println("DataDispatcher: You are adding a listener for a data type that doesn't yet have any providers \""+data_class.getSimpleName()+"\"", "datadispatcher");
    	}
    
    	ArrayList<DataHandlerEntity> handler_entities = handler_ents_by_type.get(data_class);
        if(handler_entities == null){
            handler_entities = new ArrayList<DataHandlerEntity>();
            handler_ents_by_type.put(data_class, handler_entities);
        }
        
        DataHandlerEntity ent = handler_ents_by_handler.get(handler);
        // The entity's data_type is set by the handler's first subscription only; later
        // subscriptions to other classes reuse it unchanged.
        if(ent == null){
            ent = new DataHandlerEntity(handler, data_class);
            handler_ents_by_handler.put(handler, ent);
        }
        
        // Repeated subscriptions to the same class are ignored, so each item is delivered once.
        if(!handler_entities.contains(ent)){
            handler_entities.add(ent);
        }	
    }

    /**
     * Subscribes a handler to all providers with the given name, including providers that register
     * later under that name.
     */
    public void subscribeDataHandler(DataHandler handler, String provider_name, Class data_class){
        String name = provider_name.intern();
        HashMap<String, DataProvider> providers_of_name = provider_list_by_name.get(provider_name);
        if(providers_of_name == null || providers_of_name.size() == 0){
            Log.println("DataDispatcher: You are adding a datahandler for provider \""+provider_name+"\" but that provider hasn't been added", "datadispatcher");
        }
        if(providers_of_name != null){
            DataProvider bad_data_provider = null;
            // Every already registered provider of that name must carry exactly data_class,
            // otherwise the subscription throws; with none registered it is only logged.
            for(Iterator<DataProvider> ii = providers_of_name.values().iterator(); ii.hasNext();){
                DataProvider p = ii.next();
                if(p.data_type != data_class){
                    bad_data_provider = p;
                    break;
                }
            }
            if(bad_data_provider != null){
                throw new RuntimeException("DataDispatcher: Cannot add this as a datahandler for provider \""+provider_name
                        +"\" because there is at least one DataProvider of that name which is providing data of type \""
                        +bad_data_provider.data_type+"\" but you are requesting data of type \""+data_class+"\"");
            }
        }
        ArrayList<DataHandlerEntity> exclusive_handlers = handler_ents_by_provider_name.get(name);
        if(exclusive_handlers == null){
            exclusive_handlers = new ArrayList<DataHandlerEntity>();
            handler_ents_by_provider_name.put(name, exclusive_handlers);
        }

        DataHandlerEntity ent = handler_ents_by_handler.get(handler);
        if(ent == null){
            ent = new DataHandlerEntity(handler, data_class);
            handler_ents_by_handler.put(handler, ent);
        }
        
        if(!exclusive_handlers.contains(ent)){
            exclusive_handlers.add(ent);
        }
    }

    /**
     * Removes only the class subscription; the entity stays in handler_ents_by_handler, so
     * getHandleCounter keeps counting and any provider-name subscription still delivers.
     */
    public void removeDataHandler(DataHandler handler, Class data_class) {
        DataHandlerEntity ent = handler_ents_by_handler.get(handler);
        if(ent == null){
        	Log.println("DataDispatcher: Didn't remove handler \""+handler+"\" from subsciption to datatype \""+data_class+"\" because it isn't registered to receive anything", "datadispatcher");
            return;
        }
        ArrayList<DataHandlerEntity> handler_entities = handler_ents_by_type.get(data_class);
        // Refused only when data_class differs from the type recorded at first subscription and
        // the entity is not in that class's list either.
        if(ent.data_type != data_class && (handler_entities == null || !handler_entities.contains(ent))){
        	Log.println("DataDispatcher: trying to remove handler \""+handler+"\" from subsciption to datatype \""+data_class+"\" but it says it should handle datatypes \""+ent.data_type+"\"", "datadispatcher");
            return;
        }
        if(handler_entities == null || !handler_entities.contains(ent)){
        	Log.println("DataDispatcher: Didn't remove handler from subsciption to datatype \""+data_class+"\" because it wasn't subscribed to it", "datadispatcher");
            return;
        }else{
            handler_entities.remove(ent);
        }
        
    }

    /**
     * Removes only the provider-name subscription and keeps the entity and its counter.
     */
    public void removeDataHandler(DataHandler handler, String provider_name, Class data_class){
        String name = provider_name.intern();
        ArrayList<DataHandlerEntity> exclusive_handlers = handler_ents_by_provider_name.get(name);
        
        DataHandlerEntity ent = handler_ents_by_handler.get(handler);
        if(ent == null){
        	Log.println("DataDispatcher: Didn't remove handler \""+handler+"\" from subsciption to provider \""+provider_name+"\" because it isn't registered to receive anything", "datadispatcher");
            return;
        }
        
        if(exclusive_handlers == null || !exclusive_handlers.contains(ent)){
        	Log.println("DataDispatcher: Didn't remove handler from subsciption to provider name \""+provider_name+"\" because it wasn't subscribed to it", "datadispatcher");
            return;
        }else{
            exclusive_handlers.remove(ent);
        }
        
    }

    /**
     * Removes the handler everywhere and drops its entity, so a later subscription starts a new
     * entity with handle_counter 0.
     */
    public void removeDataHandler(DataHandler handler){
        
        for(ArrayList<DataHandlerEntity> exclusive_handlers : handler_ents_by_provider_name.values()){
            DataHandlerEntity to_remove = null;
            for(DataHandlerEntity dataHandlerEntity : exclusive_handlers){
                // Matched by identity; the contains checks on subscribe keep each entity in a list
                // at most once, so stopping at the first match is enough.
                if(dataHandlerEntity.data_handler == handler){
                    to_remove = dataHandlerEntity;
                    break;
                }
            }
            if(to_remove != null){
                exclusive_handlers.remove(to_remove);
            }
        }
        
        for(ArrayList<DataHandlerEntity> handlers : handler_ents_by_type.values()){
            DataHandlerEntity to_remove = null;
            for(DataHandlerEntity dataHandlerEntity : handlers){
                if(dataHandlerEntity.data_handler == handler){
                    to_remove = dataHandlerEntity;
                    break;
                }
            }
            if(to_remove != null){
                handlers.remove(to_remove);
            }
        }
        handler_ents_by_handler.remove(handler);
    }
    
    ////////////////////////////////////////////////////////////////
    ////////////////// OTHER CLASSES ETC ///////////////////////////
    ////////////////////////////////////////////////////////////////

	private class MessageToSend{
		/**
		 * Snapshot of one publishData call, replayed in update() with the same arguments.
		 */
		public Data data;
		public DataProvider provider;
		public boolean publish_local;
		public boolean publish_multicast;
		public boolean publish_network_regular;
		public byte target_id;

		public MessageToSend(Data data, DataProvider provider, boolean publish_local, boolean publish_multicast, boolean publish_network_regular, byte target_id){
			this.data = data;
			this.provider = provider;
			this.publish_local = publish_local;
			this.publish_network_regular = publish_network_regular;
			this.publish_multicast = publish_multicast;
			this.target_id = target_id;
		}
	}
    
    protected class DataHandlerEntity{
        public DataHandler data_handler;
        public Class data_type;
        /**
         * Incremented once per delivered item from either the type list or the provider-name list.
         */
        public int handle_counter;

        public DataHandlerEntity(DataHandler handler, Class data_type){
            data_handler = handler;
            this.data_type = data_type;
            handle_counter = 0;
        }
    }

	private void genericNetworkSafeHandle(byte source_module, ByteBuffer bb, int length){
		// Packets arriving while listening is off are dropped, even though the handlers are still
		// installed.
		if(listen_to_network == false)
			return;
		int received_instance_nr = bb.getInt();
		// Drops packets stamped with this dispatcher's own instance number.
		if(received_instance_nr == instance_nr) //if I published this, don't handle it
			return;
		String provider_name = IRCPUDPUtils.readString(bb);
		Serializable obj = SerializationUtils.deserializeObject(bb);
		String class_name = obj.getClass().getName();
		Class<Data> data_class = null;
		Data data = null;
		try{
			// Resolves the deserialized object's class and casts it to Data; an object that is not
			// Data ends up in the RuntimeException branch.
			data_class = (Class<Data>)Class.forName(class_name);
			data = data_class.cast(obj);
		} catch (ClassNotFoundException e) {
			Log.println("Datadispatcher is receiving over IRCP a class of name \""+class_name+"\" from provider \""+provider_name+"\" which cannot be found", "datadispatcher");
			return;
		}catch (RuntimeException e){
			Log.println("Datadispatcher is receiving over IRCP a class of name \""+class_name+"\" from provider \""+provider_name+"\" which cannot be cast as Data", "datadispatcher");
			return;
		}

		// One provider per remote sender, looked up by provider name joined with "_" and the
		// sender's instance number, so two processes using the same provider name get separate
		// providers.
		DataProvider<Data> networked_provider = network_providers_by_unique_name.get(provider_name+"_"+received_instance_nr);
		if(networked_provider == null){
			networked_provider = new DataProvider<Data>(provider_name){};
			// The map key is taken from getUniqueName() after setUniqueName, while the lookup
			// above builds its own key.
			networked_provider.setUniqueName(received_instance_nr);
			network_providers_by_unique_name.put(networked_provider.getUniqueName(), networked_provider);
			networked_provider.is_networked = true;
			// Records which module the packet came from, as reported by the packet handler.
			networked_provider.module_id = source_module;
			// Registered with the class of this first packet; later packets of another class from
			// this sender fail the exact-class check in publishDataImmediately.
			registerDataProvider(networked_provider, data_class);
			Log.println("DataDispatcher registered a provider from the network. Name: \""+networked_provider.getName()+"\", type of data: \""+networked_provider.data_type+"\"", "datadispatcher");
		}
		// Published through the networked provider like local data.
		networked_provider.publishData(data);
	}

	//handles data that someone published over multicast using IRCP_UDP
	private class DataDispatcherMulticastPacketHandler extends IRCPUDPReceiver.MulticastPacketHandler{

		public DataDispatcherMulticastPacketHandler(){
			// Built with the same id and sub-packet type values that publishDataImmediately uses
			// for multicast sends.
			super((byte) -56, "DataDispatcher multicast ph", null, (byte) -111, (byte) 1);
		}

		@Override
		public void safeHandle(ByteBuffer bb, int length){
			genericNetworkSafeHandle(getSender(bb), bb, length);
		}
	}

	private class DataDispatcherRegularPacketHandler extends SafePacketHandler{
		public DataDispatcherRegularPacketHandler(){
			// Built with the same sub-packet type values as the multicast handler, but with no
			// sender id, for packets sent straight to this module.
			super("DataDispatcher regular ph", null, (byte) -111, (byte) 1);
		}

		@Override
		public void safeHandle(ByteBuffer bb, int length){
			genericNetworkSafeHandle(getSender(bb), bb, length);
		}
	}


}
