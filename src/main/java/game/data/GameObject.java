/*
 * Base for indexed game objects: each construction caches the shared GameState statically, sets
 * index to -1 and clears flags, whose lowest bit is a toggleable marker.
 */
package game.data;

import app.data.GameState;

public class GameObject
{
	protected static GameState game;
	
	
	public int index;
	public int flags;
	
	
	public GameObject() 
	{
		GameObject.game = GameState.getInstance();
		
		index = -1;
		flags = 0;
	}
	
	
	//meta-flags
	
	public final boolean hasFlag()  				{ return (flags & 1) != 0; 		}
	public final void setFlag() 					{ flags |= 1; 		 }
	public final void release() 					{ flags &= ~1; 		 }
		
}
