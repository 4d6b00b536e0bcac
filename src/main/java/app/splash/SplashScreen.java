/*
 * Plays a two-phase splash and blocks in loop until it ends. In phase 0, the three frames in
 * logoFrames animate on a white 240x320 screen. Stripes narrow over frame 0, then frame 1 slides
 * in from the left and docks, and the pair scrolls and swaps to frame 2 while stripes widen,
 * before a white fill. In phase 1, logoImage is shown centred until 3000 units of the beginFrame
 * value have passed. The counters tick, frame, offsetX, scroll, trail, settleCount and holdCount
 * are updated and then read by the drawing code in the same frame. enter must load the images
 * before loop runs, and exit drops them.
 */
package app.splash;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.InputState;

public final class SplashScreen extends Screen {
    private Image logoImage;        // 게임 로고 이미지
    private int timer = 0;          // 로고 표시 타이머
    /**
     * Compared against the sum of the values beginFrame returns in phase 1, not against a frame
     * count.
     */
    private final int ANI_DURATION = 3000;

    private int phase = 0;          // 0: 로고 애니메이션, 1: 게임 로고 표시

    // 제작사 로고 관련 변수들
    private byte tick = 0;		// 프레임 실행 횟수
    private int frame = 0;		// 로고 애니메이션 단계
    private Image logoFrames[]; // 제작사 로고 이미지 3개
    private int offsetX = -50;		// 움직이는 로고 X좌표
    private int stripeWidth = 0;	// 넓어지는 줄무늬 길이
    private int stripeOffset = 0;	// 좁아지는 줄무늬 길이

    // 애니메이션 상태
    private boolean finished = false;
    private boolean settled = false;
    private int settleCount = 0;
    private int holdCount = 0;

    // 로고 고정시 필요한 정보
    private int scroll = 0;
    private int trail = 0;

    /**
     * Pixels added per frame to both offsetX and scroll.
     */
    private byte speed = 18;	// 프레임 진행 속도

    public SplashScreen(InputState input) {
        super(input);
    }

    // 로고 이미지 로드
    public void enter() {
        super.enter();

        try {
            // 스플래시 이미지 생성
            logoImage = Image.createImage("/logo/logo.png");

            // 애니메이션을 위한 이미지들을 초기화
            logoFrames = new Image[3];

            // 이미지 생성
            for (int i = 0; i < 3; ++i)
                logoFrames[i] = Image.createImage("/logo/Logo_" + i + ".png");

        } catch (Exception e) {
        }

        // Only phase is reset here, so a later loop starts again from the studio-logo animation.
        phase = 0;
    }

    public void exit() {
        super.exit();

        // 로고 변수 초기화
        logoImage = null;

        // 애니메이션을 위한 이미지들을 해제
        if (logoFrames != null) {
            // Clears each slot and then the array, so the images are no longer referenced from
            // this screen.
            for (int i = 0; i < logoFrames.length; ++i)
                if (logoFrames[i] != null)
                    logoFrames[i] = null;

            logoFrames = null;
        }
    }

    public void loop() {
        boolean running = true;

        while (running) {
            int ticks = super.beginFrame();

            // 페이즈 0: 제작사 로고 애니메이션
            if (phase == 0) {
                boolean animating = true;

                // frame steps once per loop up to 8 and waits there while tick counts to 19, so
                // frame 9 comes about 19 loops later. From then on, both frame and tick rise every
                // loop. Drawing uses 0–3 for the plain logo, 4–10 for the narrowing stripes and
                // above 10 for the sliding part.
                if (frame != 8) {
                    ++frame;
                    if (frame > 8)
                        ++tick;
                } else {
                    if (++tick > 18)
                        ++frame;

                }


                if (frame > 10) {
                    // 움직이는 로고가 제자리로 들어오는 부분
                    offsetX += speed;
                    // Docking x for frame 1 is half the free width plus 5. For instance, with
                    // widths summing to 160 it is 40+5=45. From -50 in steps of 18, offsetX goes
                    // -32, -14, 4, 22, 40, then is clamped from 58 to 45.
                    if (offsetX > (240 - logoFrames[0].getWidth() - logoFrames[1].getWidth()) / 2 + 5) {
                        offsetX = (240 - logoFrames[0].getWidth() - logoFrames[1].getWidth()) / 2 + 5;
                    }

                    if (offsetX >= (240 - logoFrames[0].getWidth() - logoFrames[1].getWidth()) / 2 + 5) {
                        // 로고 스크롤
                        scroll += speed;
                        // Scroll limit is the room left to the right of the docked pair minus 6.
                        // With the same widths: 240-160-45-6=29, reached as 18 then 29.
                        if (scroll > 240 - logoFrames[0].getWidth() - logoFrames[1].getWidth() - offsetX - 6) {
                            scroll = 240 - logoFrames[0].getWidth() - logoFrames[1].getWidth() - offsetX - 6;
                        }

                        if (scroll >= 240 - logoFrames[0].getWidth() - logoFrames[1].getWidth() - offsetX - 6) {
                            // scroll을 따라가는 trail
                            trail = trail + 7 > scroll ? scroll : trail + 7;

                            // 로고 정지 딜레이 후 애니메이션 끝
                            if (trail == scroll && settleCount++ > 10) {
                                settled = true;

                                if (settled) {
                                    ++holdCount;

                                    if (holdCount > 30)
                                        finished = true;
                                }
                            }
                        }
                    }
                }

                // Checked after the update, so on the loop that sets phase 1 the drawing code
                // already shows logoImage.
                if (holdCount > 38) {
                    // 로고 유지 끝
                    animating = false;
                }

                if (!animating)
                    phase = 1;
            } else {
                // Also runs on the first phase-1 loop, adding that loop's ticks.
                timer += ticks;

                // 3초 동안 로고를 표시한 후 루프 종료
                if (timer >= ANI_DURATION) {
                    // Reset so that a later run of loop waits the full duration again.
                    timer = 0;
                    running = false;
                }
            }

            if (graphics != null) {
                if (phase == 0) {
                    // 로고 표시
                    graphics.setColor(0xffffff);
                    graphics.fillRect(0, 0, 240, 320);

                    if (frame <= 3) {
                        // The x value centres frame 1 plus frame 0 as a pair and places frame 0
                        // after frame 1's width.
                        graphics.drawImage(logoFrames[0], (240 - logoFrames[0].getWidth() - logoFrames[1].getWidth()) / 2 + logoFrames[1].getWidth(), 145, Graphics.TOP | Graphics.LEFT);
                    }
                    else if (frame <= 10) {
                        graphics.drawImage(logoFrames[0], (240 - logoFrames[0].getWidth() - logoFrames[1].getWidth()) / 2 + logoFrames[1].getWidth(), 145, Graphics.TOP | Graphics.LEFT);
                        drawStripes(graphics, (240 - logoFrames[0].getWidth() - logoFrames[1].getWidth()) / 2 + logoFrames[1].getWidth(), 145, 99, 37, false);
                    } else if (frame > 10) {
                        // 스크롤 로고 애니메이션
                        graphics.drawImage(logoFrames[0], (240 - logoFrames[0].getWidth() - logoFrames[1].getWidth()) / 2 + logoFrames[1].getWidth() + scroll - trail, 145, Graphics.TOP | Graphics.LEFT);

                        if (!settled) {
                            // y centres frame 1 vertically on frame 0's row at 145.
                            graphics.drawImage(logoFrames[1], offsetX + scroll - trail, 145
                                    - (logoFrames[1].getHeight() - logoFrames[0].getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
                        }

                        else {
                            // Once settled, frame 2 is drawn where frame 1 was.
                            graphics.drawImage(logoFrames[2], offsetX + scroll - trail, 145
                                    - (logoFrames[1].getHeight() - logoFrames[0].getHeight()) / 2, Graphics.TOP | Graphics.LEFT);

                            if (finished) {
                                int stripeAreaX = (240 - logoFrames[0].getWidth() - logoFrames[1].getWidth()) / 2 + logoFrames[1].getWidth() + scroll - trail;
                                int stripeAreaY = 145;
                                int stripeAreaW = logoFrames[0].getWidth();
                                int stripeAreaH = logoFrames[0].getHeight();

                                drawStripes(graphics, stripeAreaX, stripeAreaY, stripeAreaW, stripeAreaH, finished);

                                stripeAreaX = offsetX + scroll - trail;
                                stripeAreaY = 145 - (logoFrames[1].getHeight() - logoFrames[0].getHeight()) / 2;
                                stripeAreaW = logoFrames[1].getWidth();
                                stripeAreaH = logoFrames[1].getHeight();

                                drawStripes(graphics, stripeAreaX, stripeAreaY, stripeAreaW, stripeAreaH, finished);
                            }
                        }
                    }

                    // Drawn last, so for holdCount 36 to 38 it covers the whole logo.
                    if (holdCount > 35) {
                        graphics.setColor(255, 255, 255);
                        graphics.fillRect(0, 0, 240, 320);
                    }
                } else {
                    graphics.setColor(0xffffff);
                    graphics.fillRect(0, 0, 240, 320);

                    graphics.drawImage(logoImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                }
            }

            super.endFrame();
        }
    }

    // 로고 위에 흰 줄무늬를 그린다 (widen: 줄무늬가 넓어짐, 아니면 좁아짐)
    private void drawStripes(Graphics g, int x, int y, int w, int h, boolean widen) {
        g.setColor(255, 255, 255);
        // Resets the clip to the full screen so the stripe rectangles are not cut off by an
        // earlier clip.
        g.setClip(0, 0, 240, 320);

        int i = 0;

        // Seven stripes are centred at x plus multiples of w/6, so they span 0 to w. With w=99,
        // they sit at 0, 16, …, 96. Widening grows the half-width stripeWidth by 1 on even ticks
        // up to w/15, and the two rectangles together cover k-s to k+s.
        if (widen) {
            if (tick % 2 == 0)
                stripeWidth = stripeWidth + 1 >= w / 15 ? w / 15 : stripeWidth + 1;

            do {
                g.fillRect(x + (w / 6) * i, y, stripeWidth, h);
                g.fillRect(x - stripeWidth + (w / 6) * i, y, 2 * stripeWidth, h);
            } while (++i < 7);
        } else {
            // Narrowing grows stripeOffset on odd ticks up to w/20. Each stripe is covered by two
            // rectangles, from k-(w/20-off) to k+(w/20-off), so the half-width shrinks to zero;
            // with w=99 it goes from 4 to 0.
            if (tick % 2 == 1)
                stripeOffset = stripeOffset + 1 >= w / 20 ? w / 20 : stripeOffset + 1;

            do {
                g.fillRect(x + (w / 6) * i, y, (w / 20) - stripeOffset, h);
                g.fillRect(x + stripeOffset + (w / 6) * i - (w / 20), y, (w / 20) - stripeOffset, h);
            } while (++i < 7);
        }
    }
}
