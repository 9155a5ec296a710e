/*
 * Implements a Lua-callable function that reads an optional options table from the top of the Lua
 * stack and reports it to AppTracker. It collects eventName, value, currencyCode and ref from the
 * table, then posts the report to the Corona activity's UI thread. A string currencyCode makes the
 * report a transaction; otherwise a plain event is sent only when a name or a numeric value was
 * given. Exceptions are printed and swallowed, and the function always returns no Lua values.
 */
package plugin.leadbolt;

import android.content.Context;
import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.apptracker.android.track.AppTracker;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

/**
 * Implements the trackEvent() Lua function.
 * Captures custom in-app events.
 */
public class trackEvent implements NamedJavaFunction
{
    @Override
    public String getName() {
        // Name under which this function is exposed in the Lua library.
        return "trackEvent";
    }

	@Override
    public int invoke(LuaState luaState) {
    	try{
    		Log.i(LeadboltCoronaClass.logTag, "TRACK EVENT CALLED");

    		// Stays null when no Corona activity exists; in that case nothing is posted (see the
    		// check before runOnUiThread).
    		CoronaActivity activity = null;
    		if(CoronaEnvironment.getCoronaActivity() != null){
    			activity = CoronaEnvironment.getCoronaActivity();
    		}
    		final Context coronaApplicationContext = CoronaEnvironment.getApplicationContext();

    		String eventName = null;
    		boolean fIsTransaction = false;
    		boolean fHasSetValue = false;
    		float value = 0f;
    		String currencyCode = null;
    		String ref = null;

    		// GET OPTIONS
    		if (luaState.isTable( -1 )){
    			// Get 'eventName' option. (optional)
    			luaState.getField( -1, "eventName" );
    			// A missing or non-string eventName is only logged; eventName stays null.
    			if (luaState.isString( -1 )){
    				eventName = luaState.toString( -1 );
    			}
    			else
    			{
    				Log.i(LeadboltCoronaClass.logTag, "leadbolt.trackEvent( options ) eventName key/value pair expected, got " + luaState.typeName( -1 ));
    			}
    			// Each getField pushes one value, so popping it puts the options table back at -1
    			// for the next lookup.
    			luaState.pop(1);
    			// Get 'value' option. (optional)
    			luaState.getField( -1, "value" );
    			if (luaState.isNumber( -1 ))
    			{
    				// Lua numbers are doubles and are narrowed to float here.
    				value = (float)luaState.toNumber( -1 );
    				fHasSetValue = true;
    			}
    			luaState.pop(1);
    			// Get 'currencyCode' option. (required if intending to send info that user has made a transaction, otherwise not required)
    			luaState.getField( -1, "currencyCode" );
    			if (luaState.isString( -1 ))
    			{
    				currencyCode = luaState.toString( -1 );
    				// A string currencyCode alone selects a transaction, even without a value; in
    				// that case 0 is sent as the amount.
    				fIsTransaction = true;
    			}
    			else
    			{
    				Log.i(LeadboltCoronaClass.logTag, "leadbolt.trackEvent( options ) - Warning, if you intend on sending a transaction you must pass a currencyCode key/value pair");
    			}
    			luaState.pop(1);
    			// Get 'ref' option. (optional)
    			luaState.getField( -1, "ref" );
    			if (luaState.isString( -1 ))
    			{
    				ref = luaState.toString( -1 );
    			}
    			else
    			{
    				Log.i(LeadboltCoronaClass.logTag, "leadbolt.trackEvent( options ) ref key/value pair expected, got " + luaState.typeName( -1 ));
    			}
    			luaState.pop(1);

    			// Removes the options table itself, after all four fields have been read from it.
    			luaState.pop(1);
    		}

    		// Final copies let the anonymous Runnable capture the parsed options.
    		final boolean theIsTransaction = fIsTransaction;
    		final String theEventName = eventName;
    		final float theValue = value;
    		final String theCurrencyCode = currencyCode;
    		final String theRef = ref;
    		final boolean theHasSetValue = fHasSetValue;

    		Runnable runnableActivity = 
    				new Runnable(){
    					public void run() {
    						try {
    							if(theIsTransaction){
    								AppTracker.transaction(coronaApplicationContext, theEventName, theValue, theCurrencyCode, theRef);
    							}else{
    								// A plain event is sent when it has a name or a numeric
    								// value; without a value 0 is sent.
    								if(theHasSetValue || theEventName != null){
    									AppTracker.event(coronaApplicationContext, theEventName, theValue, theRef);
    								}
    							}
    						} catch (Exception ex) {
    	    					Log.i(LeadboltCoronaClass.logTag, "GOT EXCEPTION, SEE BELOW");
    							Log.i(LeadboltCoronaClass.logTag, ex.toString());
    							ex.printStackTrace();
    						}
    					}
    				};

    				// Without an activity the runnable is never scheduled, so the report is
    				// dropped without any log.
    				if(activity != null){
    					activity.runOnUiThread(runnableActivity);
    				}
    	}catch(Exception e){
    		e.printStackTrace();
    	}

        // No values are returned to Lua, whether or not the report was sent.
        return 0;
    }
}
