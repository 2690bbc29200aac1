/*
 * Plain record of one game object's state: position, speed, size, health, timers, flags, an
 * optional parent link and up to 18 child slots, with no behaviour of its own beyond starting
 * idle.
 */
package Sib;

class Actor {

	/**
	 * Every new actor starts idle; all other fields start at the Java defaults of zero, false
	 * or null.
	 */
	Actor() {
		idle = true;
	}

	byte kind;
	int procType;
	int fixedX;
	byte depthSlot;
	byte graceTimer;
	byte flags;
	byte skin;
	byte mode;
	short hitRadius;
	short heightBonus;
	short turnInterval;
	int objectId;
	short reloadTime;
	int posX;
	int fixedY;
	short speedX;
	short speedY;
	int stepX;
	int stepY;
	short width;
	short height;
	short health;
	boolean alive;
	short frameCount;
	short direction;
	short lifeTimer;
	boolean invulnerable;
	short level;
	short speedStepLimit;
	short activeTime;
	short fireDelay;
	short gravityLimit;
	short targetX;
	short targetY;
	short angle;
	short counter;
	short scoreValue;
	short dropDelay;
	Actor parent;
	short[] spec;
	static final int MAX_CHILDREN = 18;
	/**
	 * Each actor allocates its own 18-slot children array when it is constructed, even if it never
	 * gets a child, and every slot starts out null.
	 */
	Actor[] children = new Actor[MAX_CHILDREN];
	int childCount;
	boolean spawnedFlag;
	boolean moving;
	boolean spawned;
	short burstCount;
	short xOffset;
	short spawnEvent;
	short volume;
	boolean removeOffscreen;
	short pivotX;
	short pivotY;
	short delay;
	short lastX;
	short pauseTime;
	short ammo;
	boolean sync;
	boolean idle;
	boolean looping;
	boolean destroyOnContact;
}
