/*
 * Plain holder tying a name and a VtiSession to an arbitrary object; each field is set by the
 * constructor and can be replaced through its setter.
 */
package au.com.velvaza.vti;

//
// Class: VtiGlobalSavedObject
//

public final class VtiGlobalSavedObject {

        private String name;
        private VtiSession session;
        /**
         * Typed as Object, so callers must cast what getObject returns.
         */
        private Object object;

        //
        // Constructors
        //

        public VtiGlobalSavedObject(String _name, VtiSession _session, Object _object) {
            name = _name;
            session = _session;
            object = _object;
        }

        //
        // Methods
        //

        public final Object getObject() {
            return object;
        }
        public final void setObject(Object value) {
            object = value;
        }

        public final String getName() {
            return name;
        }
        public final void setName(String value) {
            name = value;
        }

        public final VtiSession getSession() {
            return session;
        }
        public final void setSession(VtiSession value) {
            session = value;
        }



 }
