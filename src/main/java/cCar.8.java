import javax.microedition.m3g.Transform;

public final class cCar {

    int mCarLength;
    int mCarAngleCorner;
    int mWeight;
    int mMaxSpeed;
    int mType;
    int mSpeed;
    boolean mFlying;
    int mPrevX;
    int mPrevY;
    int mX;
    int mY;
    int mXC[] = new int[4];
    int mYC[] = new int[4];
    int mCurrentRoad;
    int mCurrentIntersection;
    int mSegment;
    boolean mDrifting;
    int mYaw;
    int mCarYaw;
    int mSpeedYaw;
    int mCollisionYaw;
    int mCollisionSpeed;
    int mCollisionSide;
    int mCarCollisionFrames;
    int mCollisionInputFrames;
    cCar mKillerCar;
    int mFenceCollision;
    boolean mCarCollision;
    boolean mEnabled;
    boolean mCrashed;
    int mLifePoints;
    int mPlace;
    
    /**
     * Converts both cars to a road and segment pair so that cRoad.getDistance can compare them. A
     * car inside an intersection (mCurrentIntersection != -1) is moved onto the other car's road,
     * at its first or last vertex depending on which end touches that intersection.
     */
    private static int getCarDistance(cCar car1, cCar car2) {
        int car1Road = car1.mCurrentRoad;
        int car1Segment = car1.mSegment;
        int car2Road = car2.mCurrentRoad;
        int car2Segment = car2.mSegment;
        // If the intersection is not an end of the other car's road, the original road and segment
        // are kept unchanged.
        if (car1.mCurrentIntersection != -1 && car2.mCurrentIntersection == -1) {
            if (cRoad.s_roadIntersection[car2.mCurrentRoad][0] == car1.mCurrentIntersection || cRoad.s_roadIntersection[car2.mCurrentRoad][1] == car1.mCurrentIntersection) {
                car1Road = car2.mCurrentRoad;
                car1Segment = cRoad.s_roadIntersection[car2.mCurrentRoad][0] == car1.mCurrentIntersection ? 0 : cRoad.s_vtxCount[car2.mCurrentRoad] - 1;
            }
        } else if (car2.mCurrentIntersection != -1 && car1.mCurrentIntersection == -1) {
            if (cRoad.s_roadIntersection[car1.mCurrentRoad][0] == car2.mCurrentIntersection || cRoad.s_roadIntersection[car1.mCurrentRoad][1] == car2.mCurrentIntersection) {
                car2Road = car1.mCurrentRoad;
                car2Segment = cRoad.s_roadIntersection[car1.mCurrentRoad][0] == car2.mCurrentIntersection ? 0 : cRoad.s_vtxCount[car1.mCurrentRoad] - 1;
            }
        } else if (car2.mCurrentIntersection == car1.mCurrentIntersection && car2.mCurrentIntersection != -1) {
            car2Road = car1Road;
            car2Segment = car1Segment;
        } else if (car2.mCurrentIntersection != -1 && car1.mCurrentIntersection != -1) {
            int road;
            // Both cars are in different intersections: car1 is placed at the start and car2 at
            // the end of the road joining them. -1 signals that no direct road exists.
            if ((road = cRoad.getRoadBetweenIntersections(car1.mCurrentIntersection, car2.mCurrentIntersection)) != -1) {
                car2Road = road;
                car1Road = road;
                car1Segment = 0;
                car2Segment = cRoad.s_vtxCount[road] - 1;
            } else {
                // no road between the two intersections
                return -1;
            }
        }
        return cRoad.getDistance(car1Road, car1Segment, car2Road, car2Segment);
    }

    /**
     * Returns true when the car rectangle overlaps the mesh. mLastCollisionPointX/Y holds the last
     * point tested, which is the hit point whenever a corner test succeeds.
     */
    static boolean CheckMeshCollision(cCar car, cMesh mesh, int earlyBailOut) {
        int dist;
        // Manhattan distance as a cheap pre-check. For example, dx 300 and dy 400 give 700, which
        // is rejected when mCarLength plus earlyBailOut is below 700.
        dist = car.mX - mesh.mX < 0 ? -(car.mX - mesh.mX) : car.mX - mesh.mX;
        dist += car.mY - mesh.mY < 0 ? -(car.mY - mesh.mY) : car.mY - mesh.mY;
        if (dist > car.mCarLength + earlyBailOut) {
            return false;
        }

        int nAnchors;
        // Only anchor set 5 with exactly four points is treated as a collision quad. Anything else
        // falls back to testing the mesh origin alone.
        nAnchors = (cMesh.s_mAnchorX[mesh.mMeshIndex] == null) ? 0 : (cMesh.s_mAnchorX[mesh.mMeshIndex][5] == null) ? 0 : cMesh.s_mAnchorX[mesh.mMeshIndex][5].length;
        if (nAnchors == 4) {
            // the mesh has a collision quad: test corners and edges against the car rectangle
            boolean col;
            int[] meshX = null;
            int[] meshY = null;
            int x0 = 0;
            int y0 = 0;
            int x1 = 0;
            int y1 = 0;
            int x2 = 0;
            int y2 = 0;
            int x3 = 0;
            int y3 = 0;
            Transform t = cMath.s_tempTrans;
            mesh.getAnchorTransform(t, 5, 0, true, false);
            x0 = cMesh.mLastAnchorX;
            y0 = cMesh.mLastAnchorY;
            mLastCollisionPointX = x0;
            mLastCollisionPointY = y0;
            col = cMath.pointInRectangle(x0, y0, car.mXC[0], car.mYC[0], car.mXC[1], car.mYC[1], car.mXC[2], car.mYC[2], car.mXC[3], car.mYC[3]);
            if (col) {
                return true;
            }

            mesh.getAnchorTransform(t, 5, 1, true, false);
            x1 = cMesh.mLastAnchorX;
            y1 = cMesh.mLastAnchorY;
            mLastCollisionPointX = x1;
            mLastCollisionPointY = y1;
            col = cMath.pointInRectangle(x1, y1, car.mXC[0], car.mYC[0], car.mXC[1], car.mYC[1], car.mXC[2], car.mYC[2], car.mXC[3], car.mYC[3]);
            if (col) {
                return true;
            }
            mesh.getAnchorTransform(t, 5, 2, true, false);

            x2 = cMesh.mLastAnchorX;
            y2 = cMesh.mLastAnchorY;
            mLastCollisionPointX = x2;
            mLastCollisionPointY = y2;
            col = cMath.pointInRectangle(x2, y2, car.mXC[0], car.mYC[0], car.mXC[1], car.mYC[1], car.mXC[2], car.mYC[2], car.mXC[3], car.mYC[3]);
            if (col) {
                return true;
            }
            mesh.getAnchorTransform(t, 5, 3, true, false);
            x3 = cMesh.mLastAnchorX;
            y3 = cMesh.mLastAnchorY;

            mLastCollisionPointX = x3;
            mLastCollisionPointY = y3;
            col = cMath.pointInRectangle(x3, y3, car.mXC[0], car.mYC[0], car.mXC[1], car.mYC[1], car.mXC[2], car.mYC[2], car.mXC[3], car.mYC[3]);
            if (col) {
                return true;
            }

            // Mesh corners can all lie outside the car while a car corner lies inside the mesh
            // quad, so both directions are tested.
            for (int i = 0; i < 4; ++i) {
                mLastCollisionPointX = car.mXC[i];
                mLastCollisionPointY = car.mYC[i];
                col = cMath.pointInRectangle(mLastCollisionPointX, mLastCollisionPointY, x0, y0, x1, y1, x2, y2, x3, y3);
                if (col) {
                    return true;
                }
            }

            // The first point is repeated at the end so that index i+1 closes the polygon. The car
            // corners are reordered 0,2,3,1 so that consecutive entries form edges rather than
            // diagonals.
            meshX = new int[]{x0, x1, x2, x3, x0};
            meshY = new int[]{y0, y1, y2, y3, y0};
            final int[] carX = new int[]{car.mXC[0], car.mXC[2], car.mXC[3], car.mXC[1], car.mXC[0]};
            final int[] carY = new int[]{car.mYC[0], car.mYC[2], car.mYC[3], car.mYC[1], car.mYC[0]};

            // Edge crossing catches overlaps where no corner of either shape lies inside the
            // other.
            for (int j = 0; j < 4; ++j) {
                for (int i = 0; i < 4; ++i) {
                    if (cMath.IntersectionOfTwoLines(carX[i], carY[i], carX[i + 1], carY[i + 1], meshX[j], meshY[j], meshX[j + 1], meshY[j + 1])) {
                        return true;
                    }
                }
            }
        } else {
            // default computing
            boolean col;
            col = cMath.pointInRectangle(mesh.mX, mesh.mY, car.mXC[0], car.mYC[0], car.mXC[1], car.mYC[1], car.mXC[2], car.mYC[2], car.mXC[3], car.mYC[3]);
            if (col) {
                return true;
            }
        }
        return false;
    }
    /**
     * Corner containment in both directions only. Two rectangles crossing without any corner
     * inside the other are not detected.
     */
    private static boolean CheckCarCollision(cCar car1, cCar car2) {
        // minimize computing first
        int dist;
        dist = car1.mX - car2.mX < 0 ? -(car1.mX - car2.mX) : car1.mX - car2.mX;
        dist += car1.mY - car2.mY < 0 ? -(car1.mY - car2.mY) : car1.mY - car2.mY;
        // Cheap Manhattan rejection using the sum of both car lengths.
        if (dist > car1.mCarLength + car2.mCarLength) {
            return false;
        }
        // simulation with rectangles
        int x0 = car2.mXC[0];
        int y0 = car2.mYC[0];
        int x1 = car2.mXC[1];
        int y1 = car2.mYC[1];
        int x2 = car2.mXC[2];
        int y2 = car2.mYC[2];
        int x3 = car2.mXC[3];
        int y3 = car2.mYC[3];
        boolean col;
        for (int i = 0; i < 4; ++i) {
            col = cMath.pointInRectangle(car1.mXC[i], car1.mYC[i], x0, y0, x1, y1, x2, y2, x3, y3);
            if (col) {
                return true;
            }
        }

        x0 = car1.mXC[0];
        y0 = car1.mYC[0];
        x1 = car1.mXC[1];
        y1 = car1.mYC[1];
        x2 = car1.mXC[2];
        y2 = car1.mYC[2];
        x3 = car1.mXC[3];
        y3 = car1.mYC[3];


        for (int i = 0; i < 4; ++i) {
            col = cMath.pointInRectangle(car2.mXC[i], car2.mYC[i], x0, y0, x1, y1, x2, y2, x3, y3);
            if (col) {
                return true;
            }
        }
        return false;
    }
    static int mLastCollisionPointX, mLastCollisionPointY;

    private static int ComputeCollisionSide(cCar car1, int x, int y) {
        int colSide;
        colSide = 0;
        int angle;
        // Angles run 0..4095 for a full turn, so 1024 is a quarter turn and 2048 a half turn. The
        // point's bearing from the car's previous position is taken relative to mCarYaw.
        angle = cMath.normAngle(cMath.atan2((int) (x - car1.mPrevX), (int) (y - car1.mPrevY)));
        angle = cMath.subAngle(angle, car1.mCarYaw);
        // subAngle can return a negative value; adding 4096 keeps the comparisons below in
        // 0..4095.
        if (angle < 0) {
            angle = 4096 + angle;
        }
        // Side codes: inside the front arc within mCarAngleCorner of 0 gives 1, between the corner
        // and the half turn gives 2, around 2048 gives 8 (back), anything else gives 4. Exact
        // boundary values equal to the corner angles fall through to 4 rather than 2 or 8.
        if (angle >= car1.mCarAngleCorner && angle <= 4096 - car1.mCarAngleCorner) {
            if (angle > car1.mCarAngleCorner && angle < 2048 - car1.mCarAngleCorner) {
                colSide = 2;
            } else {
                if (angle > 2048 - car1.mCarAngleCorner && angle < 2048 + car1.mCarAngleCorner) {
                    colSide = 8;
                } else {
                    colSide = 4;
                }
            }
        } else {
            colSide = 1;
        }
        return colSide;
    }

    private static int ComputeCollisionSide(cCar car1, cMesh mesh) {
        int yaw, colSide;
        colSide = 0;

        yaw = mesh.mYaw;
        int helpAngle = cMath.normAngle(cMath.atan2((int) (mesh.mX - car1.mPrevX), (int) (mesh.mY - car1.mPrevY)));
        // A mesh's yaw and yaw plus a half turn describe the same face line, so yaw is flipped by
        // 2048 until it lies within a quarter turn of the bearing to the mesh. This picks the face
        // that points toward the car.
        while ((cMath.normAngle(yaw - helpAngle) < 0 ? -cMath.normAngle(yaw - helpAngle) : cMath.normAngle(yaw - helpAngle)) > 1024) {
            yaw += -1 * (yaw < 0 ? -1 : 1) * 2048;
        }


        yaw = cMath.subAngle(yaw, car1.mCarYaw);
        if (yaw < 0) {
            yaw = 4096 + yaw;
        }
        // Same side classification as the point-based overload, but driven by the mesh orientation
        // instead of the bearing.
        if (yaw >= car1.mCarAngleCorner && yaw <= 4096 - car1.mCarAngleCorner) {
            if (yaw > car1.mCarAngleCorner && yaw < 2048 - car1.mCarAngleCorner) {
                colSide = 2;
            } else {
                if (yaw > 2048 - car1.mCarAngleCorner && yaw < 2048 + car1.mCarAngleCorner) {
                    colSide = 8;
                } else {
                    colSide = 4;
                }
            }
        } else {
            colSide = 1;
        }

        return colSide;
    }

    /**
     * Tries successive offsets along yaw, moving the corner arrays in steps of
     * PLATFORM.mCollisionCheckStep, until the chosen test reports free. Returns the offset
     * reached. The corners are always restored before returning, so only the distance is used. The
     * loop ends once the offset passes 500, even if still colliding.
     */
    private int MoveOutOfCollision(cCar car, cMesh mesh, int yaw, boolean checkRoad, int easyBailOut) {
        // try to move out from the obstacle along the given direction

        int sin, cos, offset, step;
        int prevx0, prevy0, prevx1, prevy1, prevx2, prevy2, prevx3, prevy3;


        cos = cMath.cos(yaw);
        sin = cMath.sin(yaw);
        prevx0 = mXC[0];
        prevy0 = mYC[0];
        prevx1 = mXC[1];
        prevy1 = mYC[1];
        prevx2 = mXC[2];
        prevy2 = mYC[2];
        prevx3 = mXC[3];
        prevy3 = mYC[3];
        offset = 0;
        step = PLATFORM.mCollisionCheckStep;
        do {
            int x, y;
            // cos and sin are fixed point with 12 fractional bits. For example, offset 100 with
            // cos 4096 gives x = 100.
            x = (offset * cos) >> 12;
            y = (offset * sin) >> 12;
            mXC[0] = prevx0 + x;
            mYC[0] = prevy0 + y;
            mXC[1] = prevx1 + x;
            mYC[1] = prevy1 + y;
            mXC[2] = prevx2 + x;
            mYC[2] = prevy2 + y;
            mXC[3] = prevx3 + x;
            mYC[3] = prevy3 + y;

            boolean isOutOfCollision;

            // When several targets are given, any one of them being free ends the search. The road
            // check requires all four corners to be on the road.
            isOutOfCollision = car != null && !CheckCarCollision(this, car)
                    || mesh != null && !CheckMeshCollision(this, mesh, easyBailOut)
                    || checkRoad && cRoad.isPointOnRoad(mXC[0], mYC[0], true) &&
                            cRoad.isPointOnRoad(mXC[1], mYC[1], true) &&
                            cRoad.isPointOnRoad(mXC[2], mYC[2], true) &&
                            cRoad.isPointOnRoad(mXC[3], mYC[3], true);

            if (isOutOfCollision || offset > 500) {
                mXC[0] = prevx0;
                mYC[0] = prevy0;
                mXC[1] = prevx1;
                mYC[1] = prevy1;
                mXC[2] = prevx2;
                mYC[2] = prevy2;
                mXC[3] = prevx3;
                mYC[3] = prevy3;
                return offset;
            }

            offset += step;
        } while (true);
    }

    private int MoveOutOfCarCollision(cCar car, int yaw, int easyBailOut) {
        return MoveOutOfCollision(car, null, yaw, false, easyBailOut);
    }

    private int MoveOutOfRoadCollision(int yaw, int easyBailOut) {
        return MoveOutOfCollision(null, null, yaw, true, easyBailOut);
    }

    private int MoveOutOfMeshCollision(cMesh mesh, int yaw, int easyBailOut) {
        return MoveOutOfCollision(null, mesh, yaw, false, easyBailOut);
    }
    static boolean s_isInCollision = false;
    int mCollChangeAngle;
    static int s_lastPlayerColl = -1;

    /**
     * mCarCollisionFrames counts calls, and damage and response rules run at most once every 11 or
     * more calls. The push-apart movement is still applied on every contact.
     */
    private void ComputeCarCollision(cCar car) {
        if (!car.mEnabled) {
            return;
        }
        if (car.mCrashed) {
            return;
        }
        mCarCollisionFrames++;
        boolean collision;
        collision = CheckCarCollision(this, car);
        if (collision == false) {
            return;
        }
        if (mType == 1) {
            cGame.Sfx_play(1, 1);
        }
        mCarCollision = true;
        car.mCarCollision = true;
        mCollisionSide = ComputeCollisionSide(this, car.mPrevX, car.mPrevY);
        car.mCollisionSide = ComputeCollisionSide(car, mPrevX, mPrevY);


        int myColSpeed = 0;
        int myColYaw = 0;
        int otherColSpeed = 0;
        int otherColYaw = 0;

        // Random sign used to tilt a rear-hit car's yaw by plus or minus 110.
        int rand = (cMath.randGen.nextInt() < 0) ? -1 : 1;

        // The push direction comes from the side that was hit. A back hit pushes forward, a front
        // hit pushes backward, and side hits push a quarter turn away.
        if (car.mCollisionSide == 8) { // if he is hit on his back
            otherColYaw = car.mCarYaw;
        } else if (car.mCollisionSide == 1) {
            otherColYaw = cMath.addAngle(car.mCarYaw, 2048);
        } else if (car.mCollisionSide == 2) {
            otherColYaw = cMath.subAngle(car.mCarYaw, 1024);
        } else if (car.mCollisionSide == 4) {
            otherColYaw = cMath.addAngle(car.mCarYaw, 1024);
        }

        if (mCollisionSide == 8) { // if he hits me on my back
            myColYaw = mCarYaw;
        } else if (mCollisionSide == 1) {
            myColYaw = cMath.addAngle(mCarYaw, 2048);
        } else if (mCollisionSide == 2) {
            myColYaw = cMath.subAngle(mCarYaw, 1024);
        } else if (mCollisionSide == 4) {
            myColYaw = cMath.addAngle(mCarYaw, 1024);
        }

        // The other car is resolved first against this car's current corners, then this car
        // against the other.
        otherColSpeed = car.MoveOutOfCarCollision(this, otherColYaw, 800*2);
        myColSpeed = MoveOutOfCarCollision(car, myColYaw, 800*2);

        car.mCollisionInputFrames = 7;
        mCollisionInputFrames = 4;

        // A car pinned on a fence cannot be pushed, so this car takes double the separation and
        // double the input lock instead.
        if (car.mFenceCollision >= 0 && mFenceCollision == -1) {
            // the other car is against a fence
            otherColSpeed = 0;
            car.mCollisionInputFrames = 0;
            myColSpeed <<= 1;
            mCollisionInputFrames <<= 1;
        } else {
            if (mCarCollisionFrames > 10) {
                mCarCollisionFrames = 0;

                mKillerCar = car; // just to fetch frag / death info
                car.mKillerCar = this;

                boolean IHitYou = false;

                // This car counts as the hitter when it hits head-on, or when it hits from side 2
                // or 4 while steering that way (TestCarInput 1 or 2).
                if ((mCollisionSide == 2 && TestCarInput(1)) || (mCollisionSide == 4 && TestCarInput(2)) || mCollisionSide == 1) {
                    IHitYou = true;
                }

                if (car == cGame.s_playerCar) {
                    // A car hitting the player on the side opposite to the player's last recorded
                    // collision side is also treated as the hitter.
                    if (s_lastPlayerColl == 2 && mCollisionSide == 4) {
                        IHitYou = true;
                        cGame.s_camTimer = 0;
                    } else if (s_lastPlayerColl == 4 && mCollisionSide == 2) {
                        IHitYou = true;
                        cGame.s_camTimer = 0;
                    }
                }

                if (IHitYou) {
                    // I hit you from behind
                    if (car.mCollisionSide == 8) {
                        if (car.mType == 1) {
                            if (car.mDrifting == false) {
                                car.mCarYaw = rand * 10 * 11;
                                car.SetSpeed(car.mSpeed + 2270);
                            }
                        } else {
                            car.mCarYaw = rand * 10 * 11;
                            car.SetSpeed(mSpeed + 3405);
                        }
                    }

                    // Make the other hitter turn left/right

                    if (car.mCollisionSide == 2) {
                        // check order to make right/left

                        if (mPlace <= car.mPlace) {
                            car.mCollChangeAngle = -220;
                        } else {
                            car.mCollChangeAngle = 220;
                        }
                    } else if (car.mCollisionSide == 4) {
                        if (mPlace > car.mPlace) {
                            car.mCollChangeAngle = -220;
                        } else {
                            car.mCollChangeAngle = 220;
                        }
                    }

                    if (car.mType == 2 && this == cGame.s_playerCar || car == cGame.s_playerCar && mType == 2) {
                        s_isInCollision = true;
                    }

                    if (car.mType == 2) {
                        int hitDamage = 10;
                        // mMaxSpeed*12>>4 is 75% and *9>>4 is about 56%. For example, with max
                        // speed 1600, speeds over 1200 deal 12 and under 900 deal 5.
                        if (mSpeed > mMaxSpeed * 12 >> 4) {
                            hitDamage = 12;
                        } else if (mSpeed < mMaxSpeed * 9 >> 4) {
                            hitDamage = 5;
                        }
                        if (cGame.s_challengeType != 4 || car != cGame.s_enemyCar[0] || mType == 1) {
                            car.mLifePoints -= hitDamage;
                        }
                    } else if (car.mType == 3) {
                        car.mLifePoints = -1;
                        SetSpeed(mSpeed * 13 >> 4);
                    } else if (car.mType == 4) {
                        // Damage scales with the separation distance and weight. For example,
                        // myColSpeed 100 and weight 1600 give 15000>>8 = 58.
                        int crashDamage = (myColSpeed * 150) * mWeight / (1600) >> 8;
                        car.mLifePoints -= crashDamage;
                    }
                } else {
                    if (mType == 1) {
                        s_lastPlayerColl = mCollisionSide;
                        cGame.s_camTimer = 0;
                    }

                    if (mType == 2 && car == cGame.s_playerCar || mType == cGame.s_playerCar.mType && car.mType == 2) {
                        s_isInCollision = true;
                    }

                    if (mType == 2) {
                        int hitDamage = 10;
                        if (mSpeed > mMaxSpeed * 12 >> 4) {
                            hitDamage = 15;
                        } else if (mSpeed < mMaxSpeed * 7 >> 4) {
                            hitDamage = 5;
                        }
                        if (cGame.s_challengeType != 4 || this != cGame.s_enemyCar[0] || car.mType == 1) {
                            mLifePoints -= hitDamage;
                        }
                    }
                    if (mType == 1 && car.mType == 4) {
                        cGame.s_camTimer = 0;
                        // Cuts speed by a quarter. Falling below 40 after scaling by 100/90
                        // triggers busted.
                        mSpeed -= mSpeed >> 2;
                        SetSpeed(mSpeed);
                        if ((mSpeed * 100 / 90) < 40 && mType == 1) {
                            cGame.initBusted();
                        }
                    }

                    if (mCollisionSide == 8) { // hit on my back
                        if (mType == 1 || mType == 2 || mType == 4) {
                            if (mType == 1) {
                                if (mDrifting == false) {
                                    mCarYaw = rand * 10 * 11;
                                    SetSpeed(mSpeed + 2270);
                                    car.SetSpeed(car.mSpeed - (car.mSpeed >> 4));
                                }
                            } else {
                                mCarYaw = rand * 10 * 11;
                                SetSpeed(car.mSpeed + 3405);
                            }
                        }
                    }
                }

            }
        }

        // fence
        if (mFenceCollision >= 0) {
            otherColSpeed <<= 1;
            car.mCollisionInputFrames <<= 1;
            myColSpeed = 0;
            mCollisionInputFrames = 0;
        }
        // The separation distance is turned into a per-frame speed, scaled by 2^13 over frameTime.
        // frameTime must be non-zero.
        car.mCollisionSpeed = (otherColSpeed << 13) / cGame.frameTime;
        car.mCollisionYaw = otherColYaw;
        mCollisionSpeed = (myColSpeed << 13) / cGame.frameTime;
        mCollisionYaw = myColYaw;
    }

    final boolean ComputeMeshCollision(cMesh mesh, int easyBailOut) {
        if (mesh.mEnabled == false) {
            return false;
        }
        boolean collision;
        collision = CheckMeshCollision(this, mesh, easyBailOut);

        if (collision == false) {
            return collision;
        }
        int collidable = mesh.getPropCollidable();
        // Type 6 props only block from side 2, and only while not flying. From any other side the
        // car is still pushed out as a solid prop, but false is returned.
        if (collidable == 6 && !mFlying) {
            int collSide;
            collSide = getMeshCollisionSide(mesh, this);
            if (collSide == 2) {
                return collision;
            }
            collidable = 1;
            collision = false;
        }

        if (collidable == 1) {
            mKillerCar = null;

            int yaw;
            // The 1600 bail-out value selects the point-based side test. Any other value uses the
            // mesh-orientation test.
            if (easyBailOut == 800*2) {
                mCollisionSide = ComputeCollisionSide(this, mesh.mX, mesh.mY);
            } else {
                mCollisionSide = ComputeCollisionSide(this, mesh);
            }
            
            int myColSpeed = 0;
            int myColYaw = 0;

            if (mCollisionSide == 8) { // hit on my back
                yaw = mCarYaw;
                myColYaw = yaw;
            } else if (mCollisionSide == 1) {
                yaw = cMath.addAngle(mCarYaw, 2048);
                myColYaw = yaw;
            } else if (mCollisionSide == 2) {
                yaw = cMath.subAngle(mCarYaw, 1024);
                myColYaw = yaw;
            } else if (mCollisionSide == 4) {
                yaw = cMath.addAngle(mCarYaw, 1024);
                myColYaw = yaw;
            }
            myColSpeed = MoveOutOfMeshCollision(mesh, myColYaw, easyBailOut);
            mCollisionSpeed = (myColSpeed << 13) / cGame.frameTime;
            mCollisionYaw = myColYaw;
            // select approximative new speed from the colliding point for computing phys resp
            mSpeedYaw = cMath.interpolateAngle(mSpeedYaw, mCollisionYaw, 10);
            mCarYaw = cMath.interpolateAngle(mCarYaw, mSpeedYaw, 50);
        }

        return collision;
    }

    
}
