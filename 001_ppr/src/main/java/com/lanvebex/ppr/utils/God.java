package com.lanvebex.ppr.utils;

import com.matrixone.apps.domain.util.ContextUtil;

import matrix.db.Context;

/**
 * <code>God</code> is class to become invincible when accessing database resources. AutoClosable 
 * allows it to be part of try...catch block.
 * 
 * <br><b>Example</b>:<br>
 *     <code>
 *     try(God hero = new God(context).rise(adminContext)) {
 *       // add code here
 *     } catch(Exception e) {
 *       // handle exceptions
 *     } 
 *     </code>
 *   <br><b>or</b><br>
 *   <code>
 *     try(God hero = new God(context)) <br>
 *     {<br>
 *       hero.rise(adminContext);<br>
 *       // add code here<br>
 *     } catch(Exception e) {<br>
 *       // handle exceptions<br>
 *     } 
 *     </code> 
 */
public class God implements AutoCloseable {
	private Context context = null;
	private Context superContext = null;
	
	/**
	 * Constructor.
	 * @param context context to that will receive kick back. 
	 */
	public God(Context context) {
		this.context = context;
	}
	
	/**
	 * Raise the context to an invincible state. This context will be pushed on the stack.
	 * @param superContext context that will allow to bypass checks.
	 * @return current object.
	 * @throws Exception if something wrong happens.
	 */
	public God rise(Context superContext) throws Exception {
		// Each rise pushes one entry. It must be balanced by exactly one fall, which close
		// performs on the same context.
		this.superContext = superContext;
		ContextUtil.pushContext(superContext);
		
		return this;
	}
	
	/**
	 * Degrades the context to what it was before the invincibility. This context will be removed from the stack.
	 * @param superContext context that will allow the degradation.
	 * @return current object.
	 * @throws Exception if something wrong happens.
	 */
	public God fall(Context superContext) throws Exception {
		ContextUtil.popContext(superContext);
		
		return this;
	}

	/**
	 * Restores to normal.
	 * @throws Exception if something wrong happens.
	 */
	@Override
	public void close() throws Exception {
		// Pops the context passed to rise, so rise must be called once before a
		// try-with-resources block ends.
		fall(superContext);
	}

}
