class TargetingSprite extends Unit
{
	public static final byte[][] frames = new byte[][] { };
	
	public TargetingSprite( GameField gf, int posX, byte depth )
	{
		super( gf, posX, depth, 17, 16 );
		
		category = 1;
		cooldownTime = 70;
		sprite.frameDelay = 2;
		sprite.frameStep = 1;
		range = 5;
	}
	
	public void chooseAction()
	{
		sprite.update();
		movement.update();
		
		if ( targetIndex >= 0 )
		{
			if ( isValidTarget( targetIndex ) )
			{
				if ( !isInRange( targetIndex ) )
					return;
				
				lockTarget( targetIndex );
				
				// a target on the own team is dropped
				if ( targetIndex >= 0 && field.units.items[ targetIndex ].team == team )
				{
					targetIndex = -1;
				}
				return;
			}
			
			targetIndex = findTarget();
			return;
		}
		
		int candidate = findTarget();
		
		if ( candidate >= 0 )
		{
			if ( isInRange( candidate ) )
			{
				lockTarget( candidate );
			}
			return;
		}
		
		movement.turnTo( (byte)( 4 * sprite.direction ) );
	}
	
	public boolean lockTarget( int targetIx )
	{
		if ( cooldown > 0 )
			return false;
		
		if ( !field.units.items[ targetIx ].targetable )
		{
			targetIndex = -1;
			return true;
		}
		
		targetIndex = targetIx;
		
		int targetX = field.units.items[ targetIx ].position.x;
		int targetY = field.units.items[ targetIx ].position.y;
		field.sendOrder( id, targetIx, -1, -1, -1, -1, (byte)1 );
		
		if ( field.units.items[ targetIx ].category != 2 )
		{
			field.units.items[ targetIx ].state = 0;
			field.spawnEffect( 47, 2, targetX, targetY );
		}
		
		cooldown = cooldownTime;
		return true;
	}
	
	@Override
	public byte[][] getFrames()
	{
		return frames;
	}
	
	@Override
	public void tick()
	{
		super.tick();
	}
}
