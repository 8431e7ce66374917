import java.util.Random;

/**
 * Per-race rider state for a looping 5200-unit track; ramp windows are placed relative to
 * offset.
 */
public final class RaceState
{
    int controlMode;
    int accelCounter;
    int offset;
    int maxSpeed;
    int accelRate;
    int distance;
    int totalDistance;
    int speed;
    int mudFrame;
    int stuntTicks;
    boolean cooldown;
    boolean airborne;
    Random random;
    int y;
    int stuntType;
    int cooldownTicks;
    int spriteIndex;
    int stepTicks;

    public RaceState()
    {
        this.random = new Random();
    }

    /**
     * random, y, offset, maxSpeed and accelRate are kept across resets.
     */
    final void resetState()
    {
        this.stuntType = 0;
        this.cooldown = false;
        this.airborne = false;
        this.totalDistance = 0;
        this.distance = 0;
        this.controlMode = 0;
        this.accelCounter = 0;
        this.cooldownTicks = 0;
        this.spriteIndex = 0;
        this.speed = 0;
        this.stuntTicks = 0;
    }

    final void updateState()
    {
        if (!this.airborne && this.stuntType == 0)
        {
            // The mud frame cycles through 0 to 7, only while riding on the ground and not in a
            // stunt.
            ++this.mudFrame;
            if (this.mudFrame == 8)
            {
                this.mudFrame = 0;
            }
        }
        if (this.stuntType != 0)
        {
            ++this.stuntTicks;
        }
        // Three ramp lips at 475, 2265 and 4140 past offset: the first 10 units launch the rider
        // unless the jump is on cooldown, and the next 10 pick a random stunt.
        if (this.distance > 475 + this.offset && this.distance <= 485 + this.offset && !this.cooldown)
        {
            this.cooldown = true;
            this.airborne = true;
            this.y -= this.speed / 2;
        }
        else if (this.distance > 485 + this.offset && this.distance <= 495 + this.offset)
        {
            // Gives 0 to 6; only 1 to 5 reset the sprite index. The third ramp uses % 10 for 0 to
            // 9.
            this.stuntType = Math.abs(this.random.nextInt() % 7);
            if (this.stuntType > 0 && this.stuntType <= 5)
            {
                this.spriteIndex = 0;
            }
        }
        if (this.distance > 2265 + this.offset && this.distance <= 2275 + this.offset && !this.cooldown)
        {
            this.cooldown = true;
            this.airborne = true;
            this.y -= this.speed / 2;
        }
        else if (this.distance > 2275 + this.offset && this.distance <= 2285 + this.offset)
        {
            this.stuntType = Math.abs(this.random.nextInt() % 7);
            if (this.stuntType > 0 && this.stuntType <= 5)
            {
                this.spriteIndex = 0;
            }
        }
        if (this.distance > 4140 + this.offset && this.distance <= 4150 + this.offset && !this.cooldown)
        {
            this.cooldown = true;
            this.airborne = true;
            this.y -= this.speed / 2;
        }
        else if (this.distance > 4150 + this.offset && this.distance <= 4160 + this.offset)
        {
            this.stuntType = Math.abs(this.random.nextInt() % 10);
            if (this.stuntType > 0 && this.stuntType <= 5)
            {
                this.spriteIndex = 0;
            }
        }
        // On the approach to each ramp the sprite index steps 35, 34, 33, 32, one step per 10-unit
        // window, and only from the expected previous index.
        if ((this.distance > 400 + this.offset && this.distance <= 410 + this.offset && !this.cooldown) || (this.distance > 2190 + this.offset && this.distance <= 2200 + this.offset && !this.cooldown) || (this.distance > 4052 + this.offset && this.distance <= 4062 + this.offset && !this.cooldown))
        {
            if (this.spriteIndex == 0)
            {
                this.spriteIndex = 35;
            }
        }
        else if ((this.distance > 410 + this.offset && this.distance <= 420 + this.offset && !this.cooldown) || (this.distance > 2200 + this.offset && this.distance <= 2210 + this.offset && !this.cooldown) || (this.distance > 4062 + this.offset && this.distance <= 4072 + this.offset && !this.cooldown))
        {
            if (this.spriteIndex == 35)
            {
                this.spriteIndex = 34;
            }
        }
        else if ((this.distance > 420 + this.offset && this.distance <= 430 + this.offset && !this.cooldown) || (this.distance > 2210 + this.offset && this.distance <= 2220 + this.offset && !this.cooldown) || (this.distance > 4072 + this.offset && this.distance <= 4082 + this.offset && !this.cooldown))
        {
            if (this.spriteIndex == 34)
            {
                this.spriteIndex = 33;
            }
        }
        else if (((this.distance > 430 + this.offset && this.distance <= 475 + this.offset && !this.cooldown) || (this.distance > 2220 + this.offset && this.distance <= 2265 + this.offset && !this.cooldown) || (this.distance > 4082 + this.offset && this.distance <= 4150 + this.offset && !this.cooldown)) && this.spriteIndex == 33)
        {
            this.spriteIndex = 32;
        }
        if (this.cooldown)
        {
            ++this.cooldownTicks;
            // 6 * speed / 2 is 3 * speed, so at speed 10 the cooldown lasts 30 ticks.
            if (this.cooldownTicks == 6 * this.speed / 2)
            {
                this.cooldown = false;
                this.cooldownTicks = 0;
            }
        }
        // Wraps before this tick's movement, so distance can exceed 5200 by up to speed / 2 for
        // one tick.
        if (this.distance >= 5200)
        {
            this.distance -= 5200;
        }
        // Movement and y change only from speed 2 upward, since speed / 2 is 0 below that.
        if (this.speed / 2 > 0)
        {
            if (this.distance > 400 + this.offset && this.distance <= 475 + this.offset && !this.cooldown)
            {
                this.y -= this.speed / 2;
            }
            else if (this.distance > 2190 + this.offset && this.distance <= 2265 + this.offset && !this.cooldown)
            {
                this.y -= this.speed / 2;
            }
            else if (this.distance > 2265 + this.offset && this.distance <= 2440 + this.offset && !this.cooldown)
            {
                // After the second ramp y may fall back to 60 instead of the usual 50.
                if (this.y <= 60)
                {
                    this.y += this.speed / 2;
                    if (this.y > 60)
                    {
                        this.y = 60;
                    }
                }
            }
            else if (this.distance > 4052 + this.offset && this.distance <= 4150 + this.offset && !this.cooldown)
            {
                this.y -= this.speed / 2;
            }
            else if (this.y <= 50 && !this.cooldown)
            {
                // Falling back toward 50; reaching it lands the jump, which halves speed and
                // resets controlMode and the stunt. Both airborne tests must run before airborne
                // is cleared.
                this.y += this.speed / 2;
                if (this.y > 50)
                {
                    this.y = 50;
                    if (this.airborne)
                    {
                        this.controlMode = 0;
                    }
                    if (this.airborne)
                    {
                        this.speed /= 2;
                    }
                    this.airborne = false;
                    if (!this.airborne)
                    {
                        this.stuntType = 0;
                        this.stuntTicks = 0;
                    }
                }
            }
            this.totalDistance += this.speed / 2;
            this.distance += this.speed / 2;
        }
        switch (this.controlMode)
        {
            case 0:
            {
                // Speed rises by 1 every accelRate ticks up to maxSpeed, paused while airborne;
                // with accelRate 4 that is one step per 4 ticks.
                if (this.speed < this.maxSpeed && !this.airborne)
                {
                    ++this.accelCounter;
                    if (this.accelCounter == this.accelRate)
                    {
                        ++this.speed;
                        this.accelCounter = 0;
                    }
                }
                // On the ground (y 50) the sprite index eases back every 2 ticks: 1 to 11 count
                // down toward 0, and 25 to 34 count up to 35, which then wraps to 0.
                if (this.y == 50)
                {
                    if (this.spriteIndex > 0 && this.spriteIndex < 12)
                    {
                        ++this.stepTicks;
                        if (this.stepTicks == 2)
                        {
                            --this.spriteIndex;
                            this.stepTicks = 0;
                        }
                    }
                    else if (this.spriteIndex < 35 && this.spriteIndex > 24)
                    {
                        ++this.stepTicks;
                        if (this.stepTicks == 2)
                        {
                            ++this.spriteIndex;
                            this.stepTicks = 0;
                        }
                    }
                    if (this.spriteIndex == 35)
                    {
                        this.spriteIndex = 0;
                    }
                    break;
                }
                break;
            }
            case 1:
            {
                // Control mode 1 counts the sprite index down every 2 ticks, from 35 when a jump
                // starts at index 0.
                if (this.airborne)
                {
                    if (this.spriteIndex == 0)
                    {
                        this.spriteIndex = 35;
                    }
                    ++this.stepTicks;
                    if (this.stepTicks == 2)
                    {
                        --this.spriteIndex;
                    }
                    else
                    {
                        break;
                    }
                    this.stepTicks = 0;
                    break;
                }
                if (this.spriteIndex > 0 && this.spriteIndex < 12)
                {
                    ++this.stepTicks;
                    if (this.stepTicks == 2)
                    {
                        --this.spriteIndex;
                    }
                    else
                    {
                        break;
                    }
                    this.stepTicks = 0;
                    break;
                }
                if (this.spriteIndex > 24 && this.spriteIndex <= 35)
                {
                    ++this.stepTicks;
                    if (this.stepTicks == 2)
                    {
                        --this.spriteIndex;
                    }
                    else
                    {
                        break;
                    }
                    this.stepTicks = 0;
                    break;
                }
                else
                {
                    break;
                }
            }
            case 2:
            {
                // Control mode 2 counts the sprite index up every 2 ticks, with 35 wrapping to 0.
                if (this.airborne)
                {
                    if (this.spriteIndex == 35)
                    {
                        this.spriteIndex = 0;
                    }
                    ++this.stepTicks;
                    if (this.stepTicks != 2)
                    {
                        break;
                    }
                    ++this.spriteIndex;
                    this.stepTicks = 0;
                    break;
                }
                else
                {
                    if (this.spriteIndex == 35)
                    {
                        this.spriteIndex = 0;
                        break;
                    }
                    if (this.spriteIndex < 35 && this.spriteIndex > 24)
                    {
                        ++this.stepTicks;
                        if (this.stepTicks != 2)
                        {
                            break;
                        }
                    }
                    else
                    {
                        if (this.spriteIndex <= 0 || this.spriteIndex >= 12)
                        {
                            break;
                        }
                        ++this.stepTicks;
                        if (this.stepTicks != 2)
                        {
                            break;
                        }
                    }
                    ++this.spriteIndex;
                    this.stepTicks = 0;
                    break;
                }
            }
        }
    }
}
