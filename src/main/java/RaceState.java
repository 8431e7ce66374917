import java.util.Random;

/**
 * Per-race rider state for a looping 5200-unit track; hazard windows are placed relative to
 * offset.
 */
public final class RaceState
{
    int phase;
    int accelCounter;
    int offset;
    int maxSpeed;
    int accelRate;
    int distance;
    int totalDistance;
    int speed;
    int wheelFrame;
    int airTime;
    boolean invulnerable;
    boolean crashed;
    Random random;
    int balance;
    int stuntType;
    int hitTimer;
    int pose;
    int poseTimer;

    public RaceState()
    {
        this.random = new Random();
    }

    /**
     * random, balance, offset, maxSpeed and accelRate are kept across resets.
     */
    final void resetState()
    {
        this.stuntType = 0;
        this.invulnerable = false;
        this.crashed = false;
        this.totalDistance = 0;
        this.distance = 0;
        this.phase = 0;
        this.accelCounter = 0;
        this.hitTimer = 0;
        this.pose = 0;
        this.speed = 0;
        this.airTime = 0;
    }

    final void updateState()
    {
        if (!this.crashed && this.stuntType == 0)
        {
            // Wheel animation cycles through frames 0 to 7, only while riding normally, not
            // crashed and not in a stunt.
            ++this.wheelFrame;
            if (this.wheelFrame == 8)
            {
                this.wheelFrame = 0;
            }
        }
        if (this.stuntType != 0)
        {
            ++this.airTime;
        }
        // Three obstacles at 475, 2265 and 4140 past offset: the first 10 units crash the rider
        // unless already invulnerable, and the next 10 pick a random stunt.
        if (this.distance > 475 + this.offset && this.distance <= 485 + this.offset && !this.invulnerable)
        {
            this.invulnerable = true;
            this.crashed = true;
            this.balance -= this.speed / 2;
        }
        else if (this.distance > 485 + this.offset && this.distance <= 495 + this.offset)
        {
            // Gives 0 to 6; only 1 to 5 reset the pose. The third obstacle uses % 10 for 0 to 9.
            this.stuntType = Math.abs(this.random.nextInt() % 7);
            if (this.stuntType > 0 && this.stuntType <= 5)
            {
                this.pose = 0;
            }
        }
        if (this.distance > 2265 + this.offset && this.distance <= 2275 + this.offset && !this.invulnerable)
        {
            this.invulnerable = true;
            this.crashed = true;
            this.balance -= this.speed / 2;
        }
        else if (this.distance > 2275 + this.offset && this.distance <= 2285 + this.offset)
        {
            this.stuntType = Math.abs(this.random.nextInt() % 7);
            if (this.stuntType > 0 && this.stuntType <= 5)
            {
                this.pose = 0;
            }
        }
        if (this.distance > 4140 + this.offset && this.distance <= 4150 + this.offset && !this.invulnerable)
        {
            this.invulnerable = true;
            this.crashed = true;
            this.balance -= this.speed / 2;
        }
        else if (this.distance > 4150 + this.offset && this.distance <= 4160 + this.offset)
        {
            this.stuntType = Math.abs(this.random.nextInt() % 10);
            if (this.stuntType > 0 && this.stuntType <= 5)
            {
                this.pose = 0;
            }
        }
        // On the approach to each obstacle the pose steps 35, 34, 33, 32, one step per 10-unit
        // window, and only from the expected previous pose.
        if ((this.distance > 400 + this.offset && this.distance <= 410 + this.offset && !this.invulnerable) || (this.distance > 2190 + this.offset && this.distance <= 2200 + this.offset && !this.invulnerable) || (this.distance > 4052 + this.offset && this.distance <= 4062 + this.offset && !this.invulnerable))
        {
            if (this.pose == 0)
            {
                this.pose = 35;
            }
        }
        else if ((this.distance > 410 + this.offset && this.distance <= 420 + this.offset && !this.invulnerable) || (this.distance > 2200 + this.offset && this.distance <= 2210 + this.offset && !this.invulnerable) || (this.distance > 4062 + this.offset && this.distance <= 4072 + this.offset && !this.invulnerable))
        {
            if (this.pose == 35)
            {
                this.pose = 34;
            }
        }
        else if ((this.distance > 420 + this.offset && this.distance <= 430 + this.offset && !this.invulnerable) || (this.distance > 2210 + this.offset && this.distance <= 2220 + this.offset && !this.invulnerable) || (this.distance > 4072 + this.offset && this.distance <= 4082 + this.offset && !this.invulnerable))
        {
            if (this.pose == 34)
            {
                this.pose = 33;
            }
        }
        else if (((this.distance > 430 + this.offset && this.distance <= 475 + this.offset && !this.invulnerable) || (this.distance > 2220 + this.offset && this.distance <= 2265 + this.offset && !this.invulnerable) || (this.distance > 4082 + this.offset && this.distance <= 4150 + this.offset && !this.invulnerable)) && this.pose == 33)
        {
            this.pose = 32;
        }
        if (this.invulnerable)
        {
            ++this.hitTimer;
            // 6 * speed / 2 is 3 * speed, so at speed 10 invulnerability lasts 30 ticks.
            if (this.hitTimer == 6 * this.speed / 2)
            {
                this.invulnerable = false;
                this.hitTimer = 0;
            }
        }
        // Wraps before this tick's movement, so distance can exceed 5200 by up to speed / 2 for
        // one tick.
        if (this.distance >= 5200)
        {
            this.distance -= 5200;
        }
        // Movement and balance change only from speed 2 upward, since speed / 2 is 0 below that.
        if (this.speed / 2 > 0)
        {
            if (this.distance > 400 + this.offset && this.distance <= 475 + this.offset && !this.invulnerable)
            {
                this.balance -= this.speed / 2;
            }
            else if (this.distance > 2190 + this.offset && this.distance <= 2265 + this.offset && !this.invulnerable)
            {
                this.balance -= this.speed / 2;
            }
            else if (this.distance > 2265 + this.offset && this.distance <= 2440 + this.offset && !this.invulnerable)
            {
                // After the second obstacle balance may recover up to 60 instead of the usual 50.
                if (this.balance <= 60)
                {
                    this.balance += this.speed / 2;
                    if (this.balance > 60)
                    {
                        this.balance = 60;
                    }
                }
            }
            else if (this.distance > 4052 + this.offset && this.distance <= 4150 + this.offset && !this.invulnerable)
            {
                this.balance -= this.speed / 2;
            }
            else if (this.balance <= 50 && !this.invulnerable)
            {
                // Recovery toward 50; reaching it ends a crash, which halves speed and resets
                // phase and stunt. Both crashed tests must run before crashed is cleared.
                this.balance += this.speed / 2;
                if (this.balance > 50)
                {
                    this.balance = 50;
                    if (this.crashed)
                    {
                        this.phase = 0;
                    }
                    if (this.crashed)
                    {
                        this.speed /= 2;
                    }
                    this.crashed = false;
                    if (!this.crashed)
                    {
                        this.stuntType = 0;
                        this.airTime = 0;
                    }
                }
            }
            this.totalDistance += this.speed / 2;
            this.distance += this.speed / 2;
        }
        switch (this.phase)
        {
            case 0:
            {
                // Speed rises by 1 every accelRate ticks up to maxSpeed, paused while crashed;
                // with accelRate 4 that is one step per 4 ticks.
                if (this.speed < this.maxSpeed && !this.crashed)
                {
                    ++this.accelCounter;
                    if (this.accelCounter == this.accelRate)
                    {
                        ++this.speed;
                        this.accelCounter = 0;
                    }
                }
                // At full balance the pose eases back every 2 ticks: 1 to 11 count down toward 0,
                // and 25 to 34 count up to 35, which then wraps to 0.
                if (this.balance == 50)
                {
                    if (this.pose > 0 && this.pose < 12)
                    {
                        ++this.poseTimer;
                        if (this.poseTimer == 2)
                        {
                            --this.pose;
                            this.poseTimer = 0;
                        }
                    }
                    else if (this.pose < 35 && this.pose > 24)
                    {
                        ++this.poseTimer;
                        if (this.poseTimer == 2)
                        {
                            ++this.pose;
                            this.poseTimer = 0;
                        }
                    }
                    if (this.pose == 35)
                    {
                        this.pose = 0;
                    }
                    break;
                }
                break;
            }
            case 1:
            {
                // Phase 1 counts the pose down every 2 ticks, from 35 when a crash starts at pose
                // 0.
                if (this.crashed)
                {
                    if (this.pose == 0)
                    {
                        this.pose = 35;
                    }
                    ++this.poseTimer;
                    if (this.poseTimer == 2)
                    {
                        --this.pose;
                    }
                    else
                    {
                        break;
                    }
                    this.poseTimer = 0;
                    break;
                }
                if (this.pose > 0 && this.pose < 12)
                {
                    ++this.poseTimer;
                    if (this.poseTimer == 2)
                    {
                        --this.pose;
                    }
                    else
                    {
                        break;
                    }
                    this.poseTimer = 0;
                    break;
                }
                if (this.pose > 24 && this.pose <= 35)
                {
                    ++this.poseTimer;
                    if (this.poseTimer == 2)
                    {
                        --this.pose;
                    }
                    else
                    {
                        break;
                    }
                    this.poseTimer = 0;
                    break;
                }
                else
                {
                    break;
                }
            }
            case 2:
            {
                // Phase 2 counts the pose up every 2 ticks, with 35 wrapping to 0.
                if (this.crashed)
                {
                    if (this.pose == 35)
                    {
                        this.pose = 0;
                    }
                    ++this.poseTimer;
                    if (this.poseTimer != 2)
                    {
                        break;
                    }
                    ++this.pose;
                    this.poseTimer = 0;
                    break;
                }
                else
                {
                    if (this.pose == 35)
                    {
                        this.pose = 0;
                        break;
                    }
                    if (this.pose < 35 && this.pose > 24)
                    {
                        ++this.poseTimer;
                        if (this.poseTimer != 2)
                        {
                            break;
                        }
                    }
                    else
                    {
                        if (this.pose <= 0 || this.pose >= 12)
                        {
                            break;
                        }
                        ++this.poseTimer;
                        if (this.poseTimer != 2)
                        {
                            break;
                        }
                    }
                    ++this.pose;
                    this.poseTimer = 0;
                    break;
                }
            }
        }
    }
}
