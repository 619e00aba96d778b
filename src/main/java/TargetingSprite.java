/**
 * Unit that attacks one target at a time with a cooldown. Each update advances the creature and
 * the indicator. It then keeps attacking a target that is still valid, picks a new one, or, with
 * none found, turns the indicator toward the creature's direction. An attack calls spawnWave from
 * this unit to the target. For targets whose type is not 2, it also zeroes their state and calls
 * spawn with 47 at their position.
 */
class TargetingSprite extends Config
{
	public static final byte[][] ranges = {new byte[]{6, 6, 7, 7, 8, 8, 8, 9, 9, 10, 10}, new byte[]{6, 6, 6, 7, 7, 8, 9, 9, 10, 10, 10}, new byte[]{5, 6, 6, 7, 7, 8, 9, 9, 10, 10, 11}, new byte[]{5, 5, 5, 6, 7, 8, 9, 10, 11, 11, 11}, new byte[]{4, 5, 5, 5, 6, 8, 10, 11, 11, 11, 12}, new byte[]{4, 4, 4, 4, 4, -1, 12, 12, 12, 12, 12}, new byte[]{4, 3, 3, 3, 2, 0, 14, 13, 13, 13, 12}, new byte[]{3, 3, 3, 2, 1, 0, 15, 14, 13, 13, 13}, new byte[]{3, 2, 2, 1, 1, 0, 15, 15, 14, 14, 13}, new byte[]{2, 2, 2, 1, 1, 0, 15, 15, 14, 14, 14}, new byte[]{2, 2, 1, 1, 0, 0, 0, 15, 15, 14, 14}};
	
	public TargetingSprite( GameField gf, int index, byte team )
	{
		super( gf, index, team, 17, 16 );
		
		type = 1;
		// Each successful attack resets cooldown to this value in lockTarget.
		cooldownTime = 70;
		creature.resetDelay = 2;
		creature.baseSpeed = 1;
		reach = 5;
	}
	
	public void update()
	{
		creature.advance();
		indicator.update();
		
		if ( targetIndex >= 0 )
		{
			if ( isValidTarget( targetIndex ) )
			{
				// When canTarget fails, targetIndex is kept, so the same target is retried on the
				// next update.
				if ( !canTarget( targetIndex ) )
					return;
				
				lockTarget( targetIndex );
				
				// a target on the own team is dropped
				if ( targetIndex >= 0 && field.units.pieces[ targetIndex ].team == team )
				{
					targetIndex = -1;
				}
				return;
			}
			
			// An invalid target is replaced by a fresh search, which may return a negative value
			// meaning none.
			targetIndex = findTarget();
			return;
		}
		
		int candidate = findTarget();
		
		if ( candidate >= 0 )
		{
			if ( canTarget( candidate ) )
			{
				lockTarget( candidate );
			}
			return;
		}
		
		// The indicator works in steps four times finer than creature.dir.
		indicator.scrollTo( (byte)( 4 * creature.dir ) );
	}
	
	public boolean lockTarget( int targetIx )
	{
		// While cooldown is positive nothing changes, and the caller's target stays set.
		if ( cooldown > 0 )
			return false;
		
		if ( !field.units.pieces[ targetIx ].active )
		{
			// An inactive target is dropped and true is returned without starting the cooldown.
			targetIndex = -1;
			return true;
		}
		
		targetIndex = targetIx;
		
		int targetX = field.units.pieces[ targetIx ].position.x;
		int targetY = field.units.pieces[ targetIx ].position.y;
		field.spawnWave( index, targetIx, -1, -1, -1, -1, (byte)1 );
		
		if ( field.units.pieces[ targetIx ].type != 2 )
		{
			field.units.pieces[ targetIx ].state = 0;
			field.spawn( 47, 2, targetX, targetY );
		}
		
		cooldown = cooldownTime;
		return true;
	}
	
	@Override
	public byte[][] getRanges()
	{
		// Returns the shared static table itself, so changes to its contents affect every
		// instance.
		return ranges;
	}
	
	@Override
	public void refresh()
	{
		super.refresh();
	}
}
