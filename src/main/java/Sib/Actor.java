package Sib;

class Actor {

	/**
	 * Every new actor starts visible; all other fields start at the Java defaults of zero, false
	 * or null.
	 */
	Actor() {
		visible = true;
	}

	byte kind;
	int cellY;
	int cellX;
	byte owner;
	byte energy;
	byte flags;
	byte subType;
	byte phase;
	short hitRadius;
	short heightBonus;
	short handle;
	int timer;
	short bulletType;
	int posX;
	int posY;
	short speedX;
	short speedY;
	int state;
	int frame;
	short width;
	short height;
	short health;
	boolean alive;
	short frameCount;
	short direction;
	short lifeTimer;
	boolean invulnerable;
	short level;
	short powerLevel;
	short shield;
	short fireDelay;
	short gravity;
	short targetX;
	short targetY;
	short angle;
	short counter;
	short score;
	short bombs;
	/**
	 * Back reference to the owning actor, or null for a top-level actor.
	 */
	Actor parent;
	short[] data;
	static final int MAX_CHILDREN = 18;
	/**
	 * Fixed capacity of MAX_CHILDREN; childCount tracks how many slots are filled, and nothing
	 * here guards against adding a nineteenth child.
	 */
	Actor[] children = new Actor[MAX_CHILDREN];
	int childCount;
	boolean onGround;
	boolean moving;
	boolean spawned;
	short burstCount;
	short xOffset;
	short stage;
	short volume;
	boolean active;
	short pivotX;
	short pivotY;
	short delay;
	short lastX;
	short fadeStep;
	short ammo;
	boolean dirty;
	boolean visible;
	boolean rotating;
	boolean wasHit;
}
