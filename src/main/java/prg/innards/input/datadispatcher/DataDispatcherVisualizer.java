package prg.innards.input.datadispatcher;

import java.util.ArrayList;
import java.util.Iterator;

import prg.innards.appcore.Launcher;
import prg.innards.appcore.iUpdateable;
import prg.innards.math.BaseMath;
import prg.innards.ui.SwingWindow;
import prg.innards.ui.swingwidgets.SwingTree;
import prg.innards.ui.swingwidgets.treetable.HierarchyTreeTableModel;
import prg.innards.util.Hierarchy;
import prg.innards.util.iHierarchy;

/**
 * \brief This is a visualization of the DataDispatcher.
 *        It is used to gain more information on the types of data provided or handled.
 * 
 * The visualizer updates itself and shows two hierarchies, one of data providers and one of
 * data handlers:
 *    
 *    (1) The hierarchy of data providers shows every provider name, its data
 *        class type, how many times data was published already, whether
 *        it is networked and its network module ID.
 *    
 *    (2) The hierarchy of data handlers shows every handler class, the class of
 *        data it handles, whether it is subscribed to all providers of that data,
 *        a counter on how often it was fired already and the names of the
 *        providers it is subscribed to.
 */
public class DataDispatcherVisualizer implements iUpdateable {

    /**
     * Registers one shared visualizer instance under the "Visualizers" menu; the menu item invokes
     * show() on it. The window itself is built lazily on the first show().
     */
    public static void createAndAddToMenu () {
        Launcher.getLauncher().addMenuItem(
                "Visualizers", "DataDispatcher",
                new DataDispatcherVisualizer(), "show", 1);
    }

    protected SwingWindow window;

    // tree displaying Data Providers
    protected SwingTree provider_tree;
    protected HierarchyTreeTableModel provider_model;
    protected Hierarchy provider_root;
    protected iHierarchy provider_data;

    // tree displaying Data Handler
    protected SwingTree handler_tree;
    protected HierarchyTreeTableModel handler_model;
    protected Hierarchy handler_root;
    protected iHierarchy handler_data;
    

    /**
     * Protected so that instances come from createAndAddToMenu() or from subclasses.
     */
    protected DataDispatcherVisualizer () {}

    public void show() {
        // The window and both trees are built only once; later calls just make the existing window
        // visible again.
        if (window == null) {
            window = new SwingWindow("DataDispatcher Visualizer", true, SwingWindow.HIDE);
            window.setRemembersClosedness(true);

            setupWindow();
        }
        else
            window.setVisible(true);
    }

    protected void setupWindow() {

        // ================= DATA PROVIDER TREE TABLE ======================
        provider_data = new ProvidedDataClassesHierarchyWrapper();
        // The root wraps the provided-classes iterator, so its label in column 0 is "All
        // registered providers". Its children are rebuilt on each update.
        provider_root = new DataHierarchyWrapper(null, provider_data);

        provider_model = new HierarchyTreeTableModel(provider_root,
                new String[] {"Provider name", "Data class", "Provide counter", "Is networked", "Module ID"}) {
            // Columns 1 to 4 are filled only for provider nodes. Any other node type, or a column
            // with no match, falls through to an empty string.
            public Object getValueAt (iHierarchy n, int column) {
                // this is called a lot, so try to keep it FAST!
                DataHierarchyWrapper node = (DataHierarchyWrapper) n;

                if (column == 0) {
                    if (node.data instanceof ProvidedDataClassesHierarchyWrapper) return "All registered providers";
                    else if (node.data instanceof Class) return "Data class: " + ((Class)node.data).getSimpleName();
                    else if (node.data instanceof DataProvider) return "Provider name: " + ((DataProvider)node.data).getName();
                }
                if (column == 1 && node.data instanceof DataProvider)
                    return ((DataProvider)node.data).data_type.getSimpleName();
                if (column == 2 && node.data instanceof DataProvider)
                    return ((DataProvider)node.data).provide_counter;
                if (column == 3 && node.data instanceof DataProvider)
                    return ((DataProvider)node.data).is_networked;
                if (column == 4 && node.data instanceof DataProvider)
                    return BaseMath.intify(((DataProvider)node.data).module_id);
                
                return "";
            }
        };

        provider_tree = new SwingTree(provider_model, 500, 100);
        provider_tree.setColumnWidth(0, 200);
        provider_tree.setColumnWidth(1, 150);
        provider_tree.setColumnWidth(2, 75);
        provider_tree.setColumnWidth(3, 75);
        // The root stays visible so that its one summary row can be expanded in update().
        provider_tree.getTreeTable().getTree().setRootVisible(true);

        // ================= DATA HANDLER TREE TABLE =================
        handler_data = new DataHandlerHierarchyWrapper();
        handler_root = new DataHierarchyWrapper(null, handler_data);

        handler_model = new HierarchyTreeTableModel(handler_root,
                new String[] {"Handler class", "Data class", "Subscribed to all", "Handle counter"}) {
            // Column 1 of a provider-name child looks up that name in the dispatcher's map on
            // every repaint. If the name is absent, or maps to an empty collection, get() or
            // next() throws.
            public Object getValueAt(iHierarchy n, int column) {
                // this is called a lot, so try to keep it FAST!
                DataHierarchyWrapper node = (DataHierarchyWrapper) n;
                
                if (column == 0) {
                    if (node.data instanceof DataHandlerHierarchyWrapper) return "All DataHandler classes";
                    else if (node.data instanceof DataDispatcher.DataHandlerEntity) return ((DataDispatcher.DataHandlerEntity) node.data).data_handler.getClass().getName();
                    else if (node.data instanceof String) return "Subscribed to provider: " + node.data; // sub-data from HandlerEntity, the name of the provider
                }
                if (column == 1) { // the data handled, from the HandlerEntity, and the class of each provider
                    if (node.data instanceof DataDispatcher.DataHandlerEntity) return ((DataDispatcher.DataHandlerEntity) node.data).data_type.getSimpleName();
                    else if (node.data instanceof String) {
                    	// get the data type of the provider name stored here
                    	return DataDispatcher.getDataDispatcher().provider_list_by_name
                    			.get(node.data).values().iterator().next().data_type.getSimpleName();
                    }
                }
                if (column == 2 && node.data instanceof DataDispatcher.DataHandlerEntity) // "subscribed to all" (switch)
                    return node.data2;

                if (column == 3 && node.data instanceof DataDispatcher.DataHandlerEntity) // number of handles
                    return ((DataDispatcher.DataHandlerEntity) node.data).handle_counter;

                return "";
            }
        };

        handler_tree = new SwingTree(handler_model, 500, 100);
        handler_tree.setColumnWidth(0, 300);
        handler_tree.setColumnWidth(1, 150);
        handler_tree.setColumnWidth(2, 50);

        // add everything
        window.addViewFullWidthAndStretchy(provider_tree);
        window.addViewFullWidthAndStretchy(handler_tree);
    }


    /**
     * Called to update the tree(s) contents. Instead of working out which elements the model should keep,
     * we simply remove all elements and rebuild them.
     * This is done on every update while the window is visible, so try to keep it efficient!
     */
    public void update() {
        // Both the rebuild and the refresh are skipped while the window is unbuilt or hidden, so a
        // closed visualizer costs nothing per update.
        if (window == null || !window.isVisible()) return;

        rebuildProviderTree();
        // The model has to be refreshed after the rebuild, otherwise the tree keeps showing the
        // old children.
        provider_model.refreshModel();
        // The refresh collapses the tree, so the root row (row 0) is expanded again each time.
        // Deeper nodes stay collapsed.
        provider_tree.getTreeTable().getTree().expandRow(0); // expand the root node only
        
        rebuildHandlerTree();
        handler_model.refreshModel();
        handler_tree.getTreeTable().getTree().expandRow(0);
    }


	private void rebuildProviderTree() {
        // remove provider entries from previous calls
        provider_root.clearChildren();

        // Each getChildAt(i) walks the key set from the start, so this loop is quadratic in the
        // number of data classes. Providers from every class are added flat under the root, and no
        // per-class node is created.
        for (int i=0; i<provider_data.getNumChildren(); i++) {
            // an entry for every provided data class, each listing the providers of that class
            Class provided_data_class = (Class) provider_data.getChildAt(i);
            // Assumes every key listed by provider_data has a non-null list, since the loop below
            // does not check for null.
            ArrayList<DataProvider> providers = DataDispatcher.getDataDispatcher().provider_by_type.get(provided_data_class);
            
            // add entry
            for (DataProvider dataProvider : providers) {
            	DataHierarchyWrapper provider_wr = new DataHierarchyWrapper(provider_root, dataProvider);
                provider_root.addChild(provider_wr);
            }
        }
    }
	
	private void rebuildHandlerTree() {
        // remove data handler entries from previous calls
        handler_root.clearChildren();

        for (int i=0; i<handler_data.getNumChildren(); i++) {
            // entry for every data handler available
            DataDispatcher.DataHandlerEntity datahandler = DataDispatcher.getDataDispatcher().handler_ents_by_handler.get(handler_data.getChildAt(i));
            DataHierarchyWrapper datahandler_wr = new DataHierarchyWrapper(handler_root, datahandler);
            handler_root.addChild(datahandler_wr);
            
            // store whether this handler subscribes to all provider names that offer the data it handles
            ArrayList<DataDispatcher.DataHandlerEntity> handlers_for_data = DataDispatcher.getDataDispatcher().handler_ents_by_type.get(datahandler.data_type);
            // A handler counts as "subscribed to all" only if it appears in the per-type handler
            // list.
            if (handlers_for_data == null)
            	datahandler_wr.data2 = false; // no entry for this handler, assume false
            else
            	datahandler_wr.data2 = handlers_for_data.contains(datahandler);

            // store which providers this handler subscribes to, children to the handle entity node
            for (String provider_name : DataDispatcher.getDataDispatcher().handler_ents_by_provider_name.keySet()) {
 
            	// Scans every provider name for this handler, so the cost is handlers times
            	// subscriptions. The break keeps each provider name from being added twice for the
            	// same handler.
            	for (DataDispatcher.DataHandlerEntity ent : DataDispatcher.getDataDispatcher().handler_ents_by_provider_name.get(provider_name))
            		if (ent == datahandler) {
            			// add the provider name as child data to the handler node
            			DataHierarchyWrapper provider_wr = new DataHierarchyWrapper(datahandler_wr, provider_name);
            			datahandler_wr.addChild(provider_wr);

            			break; // found one, done here
            		}
            }
        }
	}


	
	
	
	// ==========================================================================

	/**
	 * Used to wrap the data into an iHierarchy object
	 */
	private class DataHierarchyWrapper extends Hierarchy {
		public Object data;
		/**
		 * Extra per-node value; only the handler nodes set it, with their "subscribed to all"
		 * flag.
		 */
		public Object data2;

		public DataHierarchyWrapper (iHierarchy parent, Object data) {
			super(parent);
			this.data = data;
		}

		// to make TreeTable work - this is used to display data
		public String toString() {
			// Throws if data is null.
			return data.toString();
		}
	}

	/**
	 * This simply wraps all the provider data classes into an iHierarchy object, so we may access it easily
	 */
    private class ProvidedDataClassesHierarchyWrapper implements iHierarchy {

        /**
         * The number of children for this node - it's the number of provided data classes of the global DataDispatcher
         */
        public int getNumChildren() {
            // One child for each data class that has providers registered.
            return DataDispatcher.getDataDispatcher().provider_by_type.size();
        }

        /**
         * Return the i-th child, a provided data class here.
         * @param index The index of the child
         * @return The data class, or <code>null</code> if the index is out of range
         */
        public Object getChildAt(int index) {
            // to directly access the i-th key, we need to run through the key set's iterator
            // (in every getChildAt() call though)
            int cnt = 0;
            Iterator<Class> ii = DataDispatcher.getDataDispatcher().provider_by_type.keySet().iterator();
            while (ii.hasNext()) {
                // Positional access to a hash key set: the index only means something while the
                // map is unchanged between calls. An index past the end, or a negative one, gives
                // null.
                if (cnt++ == index) return ii.next();
                ii.next();
            }
            return null;
        }
    }

    /**
     * This simply wraps all the data handler classes into an iHierarchy object, so we may access it easily
     */
    private class DataHandlerHierarchyWrapper implements iHierarchy {

        /**
         * Number of data handlers the DataDispatcher knows.
         */
        public int getNumChildren() {
            return DataDispatcher.getDataDispatcher().handler_ents_by_handler.size();
        }

        /**
         * Returns the i-th data handler known to the DataDispatcher, or <code>null</code> if the index is out of range.
         */
        public Object getChildAt(int index) {
            int cnt = 0;
            Iterator<DataHandler> ii = DataDispatcher.getDataDispatcher().handler_ents_by_handler.keySet().iterator();
            while (ii.hasNext()) {
                // Same positional walk as for provider classes, here over the handler keys.
                if (cnt++ == index) return ii.next();
                ii.next();
            }
            return null;
        }
    }



}
